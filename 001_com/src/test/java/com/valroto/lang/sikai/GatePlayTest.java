package com.valroto.lang.sikai;

import static org.junit.Assert.assertEquals;

import com.valroto.common.BaseCanvas;
import com.valroto.pay.SKCostDemo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Gates played by touches on GameScreen's move areas beside the player. */
@RunWith(RobolectricTestRunner.class)
public class GatePlayTest {
	/** Each gate's shortest winning moves (Up Down Left Right), found by a solver of GameScreen's rules. */
	private static final String[] WINS = ("UURU DLDLL DRRDDR RRUUURRU UUULULLLL RRRRURUUUR DULDRRURRRU"
			+ " URRLLDDLDLLL UDDRDDRRUURRUR UDRRLLULLLUUUUU LDLDLLRRUULULUUL DRRLRURURRDULUURR"
			+ " UURRLLDDRDLLUULULU RDLRRURRUUDDLLUULLDL LLRLLUURRLLRRDDDDDRRR").split(" ");

	@Test
	public void everyGateCanBeWon() throws Exception {
		ActivityController<LangBaoTaoWang> first = Touch.start();
		enterGate(0);
		play(WINS[0], GameScreen.Re_Sucess);
		assertEquals(2, GameRms.getInstance().getOpenGate());
		Touch.tap(Touch.guide().jxButton); // continue: gate 2
		play(WINS[1], GameScreen.Re_Sucess);
		first.pause().stop().destroy();
		Touch.start();
		enterGate(2); // still open in the new activity
		for (int i = 2; i < 15; i++) {
			if (i > 2) {
				if (i == 3) {
					SKCostDemo.getInstance().savePay(SKCostDemo.pay_kaitong);
				}
				Touch.tap(Touch.guide().jxButton);
			}
			play(WINS[i], i == 14 ? GameScreen.Re_Over : GameScreen.Re_Sucess);
		}
		assertEquals(16, GameRms.getInstance().getOpenGate());
	}

	@Test
	public void caughtByTheChaser() throws Exception {
		Touch.start();
		enterGate(0);
		play("DD", GameScreen.Re_Fail);
		Touch.tap(Touch.guide().jxButton); // the same gate again: two steps down are caught there
		play("DD", GameScreen.Re_Fail);
		Touch.tap(Touch.guide().backButton);
		assertEquals(11, Touch.guide().getPanelTag());
		enterGate(0); // the selection takes touches again
		assertEquals(8, Touch.game().getPanelTag());
	}

	/** 开始游戏 on the main menu, then the gate on the selection screen. */
	private static void enterGate(int gate) throws Exception {
		if (Touch.guide().getPanelTag() == 4) {
			Touch.key(Touch.guide(), 100, 0);
		}
		Touch.key(Touch.guide(), 110, gate);
	}

	/** Each move touches its area beside the player, then the roles finish their steps. */
	@SuppressWarnings("unchecked")
	private static void play(String moves, byte result) throws Exception {
		GameScreen s = Touch.game();
		for (int i = 0; i < 20 && s.getPanelTag() != 9; i++) {
			Touch.frames(1);
		}
		Field f = BaseCanvas.class.getDeclaredField("keys");
		f.setAccessible(true);
		for (char m : moves.toCharArray()) {
			int d = "UDLR".indexOf(m);
			for (int[] k : (List<int[]>) f.get(s)) {
				if (k[0] == d) { // 8 px into the area from the player's cell
					Touch.tap(k[2] + (d < 2 ? k[4] / 2 : d == 2 ? k[4] - 8 : 8),
							k[3] + (d > 1 ? k[5] / 2 : d == 0 ? k[5] - 8 : 8));
					break;
				}
			}
			for (int i = 0; i < 30 && s.getPanelTag() == 9 && !(s.xiRole.isStand() && s.huiRole.isStand()); i++) {
				Touch.frames(1);
			}
		}
		assertEquals(12, s.getPanelTag());
		f = GameScreen.class.getDeclaredField("gameResult");
		f.setAccessible(true);
		assertEquals(result, f.get(s));
	}
}
