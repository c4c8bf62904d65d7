package com.valroto.lang.base;

/**
 * The 15 gates of the 6 x 6 board. The map has 12 rows of 7 line slots: rows 0-5 are the vertical
 * lines of board row i (slot j is the line left of column j), rows 6-11 the horizontal lines of
 * board column i-6 (slot j is the line above row j). 1 is a fence, 2 the exit.
 */
public class GateData implements IDic {
	/**
	 * One string per gate: player row, player column, chaser row, chaser column, the exit's place
	 * along its edge (gate % 3 picks the edge: 0 top, 1 left, 2 right), then each fence as a map row
	 * ('a' is row 0, 'l' row 11) and a slot.
	 */
	private static final String[] GATES = {
			"21452b1h5j3",
			"02502b5e2h5k4",
			"03203a5b3c1d3j3",
			"30544c3d5e1e4i5k3",
			"54501a1b5g2g5i3j3j4",
			"50331c4d4e4i2i3i5j5k4",
			"01355a2c1e2f4g2h5k5l1l3",
			"13313a3b4e2e5g2g3j3k1k2l5",
			"20252a4b2c2c5d2d3e2e3g4i4l1",
			"53100a1a2e4e5f1h3i1i5j4k2l2l5",
			"34020a1b1c3d5e2e4f3g3h4h5i3j1j5",
			"40121a4a5b4c5d3e2f4g3g4h5j5k4l1l3",
			"23540a2a3b3b4c3e4e5g2g3h4j3k1k2k5l1",
			"40123a4b3b4d1d3e2f3g1g4g5h1h3h4j3j4k1",
			"24555b1b3d1d2d4d5e1e4f3g1i1i2i3i4k3k4l4" };

	private byte[][] map;
	private byte[] rolePos;
	private boolean win;

	public void init(int gate) {
		String s = GATES[gate];
		map = new byte[12][7];
		rolePos = new byte[4];
		for (int i = 0; i < 4; i++) {
			rolePos[i] = (byte) (s.charAt(i) - '0');
		}
		int exit = s.charAt(4) - '0';
		switch (gate % 3) {
		case 0:
			map[6 + exit][0] = 2;
			break;
		case 1:
			map[exit][0] = 2;
			break;
		case 2:
			map[exit][6] = 2;
			break;
		}
		for (int i = 5; i < s.length(); i += 2) {
			map[s.charAt(i) - 'a'][s.charAt(i + 1) - '0'] = 1;
		}
		win = false;
	}

	public byte[][] getMap() {
		return map;
	}

	public byte[] getIncRolePos() {
		return rolePos;
	}

	/**
	 * Whether a role on (row, col) may step in direction dir: not over a fence nor off the board,
	 * except through the exit, which wins the gate.
	 */
	public boolean isMove(int row, int col, int dir) {
		int line;
		switch (dir) {
		case DICUP:
			line = map[6 + col][row];
			row--;
			break;
		case DICDOWN:
			line = map[6 + col][row + 1];
			row++;
			break;
		case DICLEFT:
			line = map[row][col];
			col--;
			break;
		default:
			line = map[row][col + 1];
			col++;
			break;
		}
		if (line == 2) {
			win = true;
			return true;
		}
		return line == 0 && row >= 0 && row < 6 && col >= 0 && col < 6;
	}

	public boolean isWin() {
		return win;
	}
}
