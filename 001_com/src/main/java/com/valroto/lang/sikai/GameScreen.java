/*
 * A two-character chase screen driven by GuideScreen. Panel tag 8 builds a level over ten timer
 * ticks, tag 9 is play (optionally paused) and tag 12 shows the result over the last board. alter
 * advances loading or play on an LTimer(80) and rebuilds the touch keys on each tick. During play,
 * keyPlay moves the player role (xiRole) one block when GateData.isMove allows it. update then
 * steps the chaser (huiRole) toward it, reports capture as a fail and reports map.isWin as
 * success. The railings and exit are painted once into mapBg during loading, while the roles are
 * repainted every frame.
 */
package com.valroto.lang.sikai;

import android.content.Intent;

import com.valroto.common.BaseCanvas;
import com.valroto.common.CTool;
import com.valroto.common.Config;
import com.valroto.lang.base.GateData;
import com.valroto.lang.base.IDic;
import com.valroto.lang.base.RoleSprite;
import com.valroto.pay.SKCostDemo;

import org.loon.framework.android.game.core.LInput;
import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.Screen;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.timer.LTimer;
import org.loon.framework.android.game.core.timer.LTimerContext;

public class GameScreen extends BaseCanvas implements Tag, IDic {

	/**
	 * M_Gate plays levels in order and unlocks the next one in guide.gRms; M_Lianxi picks a random
	 * level from CTool.getRandomAbs(0, 13) at each load and unlocks nothing.
	 */
	public static final byte M_Gate = 0, M_Lianxi = 1;

	/**
	 * These values also pick the strip of jjwz.png in showResult (gameResult * ch, with ch being a
	 * third of the image), so their order must match the image's three strips.
	 */
	public static final byte Re_Sucess = 0, Re_Fail = 1, Re_Over = 2;
	/**
	 * Passed to setMove for each step; init sets it to blockWH so one move covers exactly one
	 * board cell.
	 */
	public static int MoveFrameValue = 10;
	// 是否计费
	public static boolean payFalg = false;
	/**
	 * Each entry picks a strip of pause.png and maps to touch key 100 + index in updateTouchKey.
	 */
	private int[] pauseItem = { 0, 1, 2, 3 };
	/**
	 * Loading progress from 0 to 100 in steps of 10; showLoad uses it as the bar percentage.
	 */
	private int loadIndex = 0; // 读取索引
	private GateData map = null;
	private LImage mapBg = null;
	public boolean faceoutOver = false;

	private int baseX = 0;
	private int baseY = 0;// 坐标
	private int blockWH = 0;
	RoleSprite xiRole = null;
	RoleSprite huiRole = null;

	private int currGate = 0;
	private byte gameResult = -1;
	/**
	 * Set to 2 after each legal player move; huiMove decrements it and skips a step only when it
	 * was exactly zero.
	 */
	private int huiMoveCount = -1;

	/**
	 * Stays at -1 here; keyPlay accepts input only while it is negative.
	 */
	private int failAnim = -1;// 失败动画
	private LTimer timer = new LTimer(80);
	GuideScreen guide = null;
	private byte gameMode = M_Gate;
	/**
	 * Exit cell row, column and style are written by drawRailing while loading and read every
	 * frame by drawGamebg.
	 */
	private int exiti = 0;
	private int exitj = 0;
	private int exitDic = 0;
	private boolean isPause = false;
	private int bgIndex = 0;
	private boolean isMenuCombat = false;

	public GameScreen(GuideScreen guideScreen) {
		super();
		guide = guideScreen;
	}

	/**
	 * alter calls this with 10, 20, ... 100, but only 20 and 40 do work. The map and mapBg built
	 * at step 20 must therefore exist before loadData at step 40 paints into them.
	 */
	private void init(int index) {
		switch (index) {
		case 20:
			if (gameMode == M_Lianxi) {
				setCurrGate(CTool.getRandomAbs(0, 13));
			}
			baseX = 16;
			baseY = getHalfHeight() - 136;
			blockWH = CTool.getImage("/block0.png").getWidth() / 2;
			MoveFrameValue = blockWH;
			map = new GateData();
			map.init(currGate);
			mapBg = LImage.createImage(getWidth(), getHeight());
			failAnim = -1;
			// The background, railing and exit art rotate through three sets, so for example level
			// 4 uses set 1.
			bgIndex = currGate % 3;
			break;
		case 40:
			loadData(0);
			break;
		}
	}

	/**
	 * The menu button is taken off the screen while paused, so a tap cannot pause the game a
	 * second time.
	 */
	private void setPause(boolean b) {
		isPause = b;
		if (b) {
			remove(guide.menuButton);
		} else {
			add(guide.menuButton);
		}
	}

	public boolean isPause() {
		return isPause;
	}

	/**
	 * Paints the static background, railings and exit into mapBg once, then creates the roles at
	 * the map's start cells.
	 */
	private void loadData(int loadindex) {
		LGraphics g = mapBg.getLGraphics();
		g.drawImage(CTool.getImage("/bj" + bgIndex + ".png"), 0,
				getHalfHeight(), 6);
		drawRailing(g, baseX, baseY, currGate);

		initRole();
		CTool.ClearImg();
	}

	// 绘制地面
	private void drawMapBlock(LGraphics g, int cx, int cy, int level) {
		// Level 0 to 4 uses tile row 0 of block0.png, level 5 to 9 uses row 1, and so on. (j + i)
		// % 2 alternates the two tile columns into a checkerboard; for example, cell (1, 2) takes
		// column 1.
		int le = level / 5;
		int wh = blockWH;
		for (int i = 0; i < 6; i++) {
			int s = i % 2;
			for (int j = 0; j < 6; j++) {
				CTool.draw(g, CTool.getImage("/block0.png"),
						(((j % 2) + s) % 2) * wh, le * wh, wh, wh, 0, cx
								+ j * wh, cy + i * wh, 0);
			}
		}
	}

	// 绘制栏杆和出口
	private void drawRailing(LGraphics g, int cx, int cy, int lev) {
		// The railing style follows bgIndex, not the lev argument.
		int tlevel = bgIndex;
		// Rows 0 to 5 hold vertical railings and rows 6 to 11 horizontal ones, each with 7 edge
		// slots; value 1 is a railing and 2 is the exit.
		for (int i = 0; i < 12; i++) {
			for (int j = 6; j >= 0; j--) {
				if (map.getMap()[i][j] == 1) {
					if (i < 6) {
						CTool.draw(g,
								CTool.getImage("/lan" + tlevel + "_1.png"), blockWH
										* j + cx, blockWH * i + cy, 17);
					} else {
						CTool.draw(g,
								CTool.getImage("/lan" + tlevel + "_0.png"), cx - 2
										+ (i - 6) * blockWH, blockWH * j + cy,
								6);
					}
				} else if (map.getMap()[i][j] == 2) {
					int ti = i;
					int tj = j;
					// Horizontal rows store cells transposed, so row 8 slot 3 becomes cell (3, 2).
					if (i >= 6) {
						ti = tj;
						tj = i - 6;
					}
					// Only the last cell with value 2 that is scanned is kept as the exit.
					exiti = ti;
					exitj = tj;
					exitDic = tlevel;
					// Each exit style is drawn with its own anchor, so the image lines up with its
					// edge of the board.
					if (tlevel == 0) {
						CTool.draw(g,
								CTool.getImage("/exit_" + tlevel + ".png"), blockWH
										* tj + cx, blockWH * ti + cy,
								36);
					} else if (tlevel == 1) {
						CTool.draw(g,
								CTool.getImage("/exit_" + tlevel + ".png"), blockWH
										* tj + cx, blockWH * ti + cy,
								24);
					}else if (tlevel == 2){
						CTool.draw(g,
								CTool.getImage("/exit_" + tlevel + ".png"), blockWH
								* tj + cx, blockWH * ti + cy,
								 20);
					}
				}
			}
		}
	}

	@Override
	public void draw(LGraphics g) {

		// Tag 8 is loading, 9 is play and 12 is the result; other tags draw nothing.
		switch (getPanelTag()) {

		case 8:
			showLoad(g);
			break;

		case 9:
			showPlay(g);
			if (isPause) {
				drawPause(g);
			}
			break;

		case 12:
			showResult(g);
			break;

		}

	}

	private void drawPause(LGraphics g) {
		Const.drawTransparentBg(g);
		int cx = getHalfWidth();
		int cy = getHalfHeight();
		int ch = 50;
		cy -= 100;
		for (int i = 0; i < pauseItem.length; i++) {
			drawPauseMenuItem(g, pauseItem[i], cx, cy);
			cy += ch;
		}
		// The sound icon sits in the same top-right 51 by 54 area as key 'o', which is 111, the
		// value that keyPlay toggles sound on.
		CTool.draw(g,
				sound.isPaused() ? CTool.getImage("sd1.png") : CTool
						.getImage("sd0.png"), getWidth() - 51, 1, 0);
	}

	private void showResult(LGraphics g) {
		showPlay(g);
		Const.drawTransparentBg(g);
		int cx = getHalfWidth();
		int cy = getHalfHeight();
		LImage img = getImage("jjwz.png");
		int cw = img.getWidth();
		int ch = img.getHeight() / 3;
		// 成功失败
		CTool.draw(g, img, 0, gameResult * ch, cw, ch, 0, cx, cy,
				33);
		if (gameResult == Re_Fail) {
			// 失败标志
			CTool.draw(g, getImage("/shibai.png"), cx, cy,
					17);
		}
	}

	private void showLoad(LGraphics g) {
		CTool.draw(g, getImage("commbg.png"), 0, getHalfHeight(),
				6);
		int cy = 180;
		LImage img = CTool.getImage("/process.png");
		int cw = img.getWidth();
		int cx = (getWidth() - cw) / 2;
		CTool.draw(g, img, cx, cy, 0);

		img = CTool.getImage("/process1.png");
		cw = img.getWidth();
		cx = (getWidth() - cw) / 2;

		// With loadIndex 50 and a bar image 202 wide, this is 50 * 200 / 100 = 100 pixels; the 2
		// pixels are kept back from the full width.
		int barWidth = loadIndex * (cw - 2) / 100;
		CTool.draw(g, img, 0, 0, barWidth, img.getHeight(), 0, cx, cy, 0);

		g.setColor(0xff0000);
		g.setFont(Config.getConfig().getDefaultFont());
		String info = loadIndex + "% 载入中。。。";
		g.drawString(info, getHalfWidth(), 170, 33);
	}

	private void showPlay(LGraphics g) {
		drawGamebg(g);
		// On a fail result, a random one of the two frames of dadou.png replaces both roles at the
		// player's cell. posy gives x and posx gives y because posx is the row.
		if (getPanelTag() == 12 && gameResult == Re_Fail) {
			// 失败动画
			LImage img = getImage("/dadou.png");
			int cw = img.getWidth() / 2;
			int ch = img.getHeight();
			CTool.draw(g, img, CTool.getRandomAbs(0, 1) * cw, 0, cw, ch, 0,
					baseX + xiRole.posy * blockWH+blockWH/2, baseY + xiRole.posx
							* blockWH + blockWH / 2,
					3);
		} else if (xiRole != null && huiRole != null) {
			// The role lower on screen (greater y) is painted last so it overlaps the one behind
			// it.
			if (xiRole.getY() > huiRole.getY()) {
				huiRole.paint1(g);
				xiRole.paint1(g);
			} else {
				xiRole.paint1(g);
				huiRole.paint1(g);
			}
			xiRole.nextFrame();
			huiRole.nextFrame();
		}

		drawOther(g);
	}

	private void drawPauseMenuItem(LGraphics g, int value, int cx, int cy) {
		LImage img = getImage("/pause.png");
		int ch = img.getHeight() / 4;
		int cw = img.getWidth();
		if (isMenuCombat) {
			CTool.draw(g, getImage("/menubg1.png"), cx, cy,
					3);
		} else {
			CTool.draw(g, getImage("/menubg.png"), cx, cy,
					3);
		}

		CTool.draw(g, img, 0, ch * value, cw, ch, 0, cx, cy - 2,
				3);
	}

	private void drawGamebg(LGraphics g) {
		CTool.draw(g, mapBg, 0, 0, 0);

		LImage img = getImage("/exx.png");
		int cw = img.getWidth()/4;
		int ch = img.getHeight();
		// The exit animation is placed at the exit cell. getRandomAbs(0, 1) adds a one-pixel
		// jitter each frame so it flickers in place.
		int cx = baseX + exitj * blockWH;
		int cy = baseY + exiti * blockWH;
		// 绘制出口
		switch (exitDic) {
		case 0:
			CTool.draw(g, img, cw*exitDic, 0, cw, ch, 0, cx+blockWH/2, cy
					+ CTool.getRandomAbs(0, 1), 3);
			break;
		case 1:
			CTool.draw(g, img, cw*exitDic, 0, cw, ch, 0, CTool.getRandomAbs(0, 1),cy+blockWH/2,
					6);
			break;
		case 2:
			CTool.draw(g, img, cw*exitDic, 0, cw, ch, 0, getWidth()+CTool.getRandomAbs(0, 1),cy+blockWH/2,
					10);
			break;
		}

	}

	/**
	 * Steps the chaser when either role reports isOverTime, then checks the map for a win.
	 */
	private void update() {
		if (xiRole.isOverTime()) {
			huiMove();
		} else if (huiRole.isOverTime()) {
			huiMove();
		}

		if (map.isWin()) {
			if (gameMode == M_Lianxi) {
				setGameResult(Re_Sucess);
			} else {
				// Unlocking is done before the result is set. Level index 14 is the last of the 15
				// (see setCurrGate), so clearing it gives Re_Over instead of Re_Sucess.
				guide.gRms.setOpenGate(currGate + 2);
				if (currGate == 14) {
					setGameResult(Re_Over);
				} else {
					setGameResult(Re_Sucess);
				}

			}

		}
	}

	private void huiMove() {
		// The chaser tries to close the column gap first and then the row gap, each only if
		// map.isMove allows it. Ex: chaser at (2, 1) and player at (4, 3) gives dy = 2, so it
		// tries right; if that is blocked, dx = 2, so it tries down.
		if (huiMoveCount-- != 0) {
			/**
			 * AI移动
			 */
			int dx = xiRole.posx - huiRole.posx;
			int dy = xiRole.posy - huiRole.posy;

			boolean moved = false;
			if (dy != 0 && !moved) {
				if (dy > 0 && map.isMove(huiRole.posx, huiRole.posy, DICRIGHT)) {
					huiRole.setRight();
					huiRole.setMove(MoveFrameValue);
					moved = true;

				} else if (dy < 0
						&& map.isMove(huiRole.posx, huiRole.posy, DICLEFT)) {
					huiRole.setLeft();
					huiRole.setMove(MoveFrameValue);
					moved = true;

				}
			}
			if (dx != 0 && !moved) {
				if (dx > 0 && map.isMove(huiRole.posx, huiRole.posy, DICDOWN)) {
					huiRole.setDown();
					huiRole.setMove(MoveFrameValue);
					moved = true;

				} else if (dx < 0
						&& map.isMove(huiRole.posx, huiRole.posy, DICUP)) {
					huiRole.setUp();
					huiRole.setMove(MoveFrameValue);
					moved = true;

				}

			}
			// When both moves are blocked, it only turns to face the player along the row axis
			// first, without moving.
			if (!moved) {
				if (dx != 0) {
					if (dx > 0) {
						huiRole.setDown();
					} else {
						huiRole.setUp();
					}
				} else if (dy != 0) {
					if (dy > 0) {
						huiRole.setRight();
					} else {
						huiRole.setLeft();
					}
				}
			}

			/**
			 * 游戏结束检测
			 */
			dx = xiRole.posx - huiRole.posx;
			dy = xiRole.posy - huiRole.posy;
			if (dx == 0 && dy == 0) {
				setGameResult(Re_Fail);
			}
		}
	}

	private void setGameResult(byte state) {
		gameResult = state;
		setPanelTag((byte) 12);
	}

	private void drawOther(LGraphics g) {
		int cx = 60;
		int cy = getHalfHeight() - 205;
		if (gameMode == M_Gate) {
			CTool.draw(g, getImage("gate.png"), cx, cy, 3);
			CTool.DrawNum(g, getImage("num2.png"), false, currGate + 1, cx + 8,
					cy, 6);

		} else {

			CTool.draw(g, getImage("lianxi.png"), cx, cy, 3);
		}
	}

	private void initRole() {
		xiRole = new RoleSprite(CTool.getImage("/x_0.png"), CTool
				.getImage("/x_1.png"));
		huiRole = new RoleSprite(CTool.getImage("/h_0.png"), CTool
				.getImage("/h_1.png"));
		// The array holds the player's row and column, followed by the chaser's row and column.
		byte[] pos = map.getIncRolePos();
		xiRole.posx = pos[0];
		xiRole.posy = pos[1];
		huiRole.posx = pos[2];
		huiRole.posy = pos[3];

		xiRole.setStand();
		// The sprite is placed so its feet sit in its cell: x is the cell's left edge plus 4, and
		// y is the next row's top minus the sprite height minus 6.
		xiRole.setPosition(
				getCx(xiRole.posy) + 4,
				getCy(xiRole.posx + 1) - xiRole.getHeight()
						- 6);

		huiRole.setStand();
		huiRole.setPosition(getCx(huiRole.posy) + 4,
				getCy(huiRole.posx + 1) - huiRole.getHeight()
						- 6);
	}

	/**
	 * Converts a column to a pixel x; for example, with baseX 16 and blockWH 40, column 3 gives
	 * 136.
	 */
	private int getCx(int j) {
		return baseX + blockWH * j;
	}

	private int getCy(int i) {
		return baseY + blockWH * i;
	}

	public void clear() {
		xiRole = null;
		huiRole = null;
		mapBg = null;
	}

	@Override
	public boolean eventDownPointKey(int key, int index) {
		return false;
	}

	@Override
	public boolean eventUpPointKey(int key, int index) {
		switch (getPanelTag()) {
		case 9:
			keyPlay(key, index);
			break;
		}

		return false;
	}

	private void keyPlay(int key, int index) {
		// Input of any kind, including the pause menu, is ignored until both roles stand still.
		if (!xiRole.isMoving() && huiRole.isStand() && xiRole.isStand()
				&& failAnim < 0) {
			if (isPause()) {
				switch (key) {
				case 100: // 继续
					setPause(false);
					break;
				case 101: // 重新
					showAndroidConfim(new LInput.ClickListener() {

						@Override
						public void clicked() {
							GameScreen.this.setPanelTag((byte) 8);
						}

						@Override
						public void cancled() {
						}
					}, "提示", "确定重新开始游戏？");
					break;
				case 102:
					guide.setPanelTag((byte) 5);
					runPreviousScreen();
					guide.setPanelTag((byte) 5);
					break;
				case 103:
					showAndroidConfim(new LInput.ClickListener() {

						@Override
						public void clicked() {
							setPause(false);
							guide.setPanelTag((byte) 4);
							runPreviousScreen();
							guide.setPanelTag((byte) 4);
						}

						@Override
						public void cancled() {
						}
					}, "返回", "确定返回主菜单？");
					break;

				}
				if (key == 111) {
					if (sound.isPaused()) {
						sound.pause(false);
						sound.playSound("bg.mid", true);
					} else {
						sound.pause(true);
						sound.stopSoundAll();
					}
				}
			} else {
				if (key == 2) {
					xiRole.setLeft();
					// The role turns even when the move is blocked; only a legal move starts the
					// step, arms the chaser and plays the click.
					if (map.isMove(xiRole.posx, xiRole.posy, DICLEFT)) {
						xiRole.setMove(MoveFrameValue);
						huiMoveCount = 2;
						sound.playSound("dianji.wav", false);
					}
				} else if (key == 3) {
					xiRole.setRight();
					if (map.isMove(xiRole.posx, xiRole.posy, DICRIGHT)) {
						xiRole.setMove(MoveFrameValue);
						huiMoveCount = 2;
						sound.playSound("dianji.wav", false);
					}
				} else if (key == 0) {
					xiRole.setUp();
					if (map.isMove(xiRole.posx, xiRole.posy, DICUP)) {
						xiRole.setMove(MoveFrameValue);
						huiMoveCount = 2;
						sound.playSound("dianji.wav", false);
					}
				} else if (key == 1) {
					xiRole.setDown();
					if (map.isMove(xiRole.posx, xiRole.posy, DICDOWN)) {
						xiRole.setMove(MoveFrameValue);
						huiMoveCount = 2;
						sound.playSound("dianji.wav", false);
					}
				}
			}

		}
	}

	@Override
	public void onTouchUp(Screen.LTouch t) {
		super.onTouchUp(t);
		switch (getPanelTag()) {
		case 9:
			// Tapping the menu button while playing pauses the game; the pause items then arrive
			// as keys 100 to 103 through keyPlay.
			if (guide.menuButton.contains((int) t.getX(), (int) t.getY())) {
				setPause(true);
			}
			break;

		case 12:
			if (guide.backButton.contains((int) t.getX(), (int) t.getY())) {
				// Back returns to guide tag 11 in gate mode and to tag 4 in the other mode.
				if (gameMode == M_Gate) {
					guide.setPanelTag((byte) 11);
				} else {
					guide.setPanelTag((byte) 4);
				}
				runPreviousScreen();
				guide.setPanelTag(guide.getPanelTag());
			} else if (guide.jxButton.contains((int) t.getX(), (int) t.getY())) {

				// Continue advances after a success, repeats the same level after a fail and wraps
				// to level 0 after Re_Over. Tag 8 then reloads that level.
				switch (gameResult) {
				case Re_Sucess:
					setCurrGate(currGate + 1);
					break;
				case Re_Fail:
					break;
				case Re_Over:
					setCurrGate(0);
					break;
				}

				setPanelTag((byte) 8);
			}
			break;
		}
	}

	@Override
	public void updateTouchKey() {
		// Keys are rebuilt on every tick. While paused there are four 85 by 20 items plus the
		// sound key. While playing, each direction key covers two cells beside the player: left
		// spans columns cj - 2 to cj - 1, and up spans rows ci - 2 to ci - 1.
		removeKeyAll();

		switch (getPanelTag()) {
		case 9:
			if (isPause()) {
				int ch = 50;
				int i = 0;
				int cw = 85;
				int cx = getHalfWidth() - 42;
				int cy = getHalfHeight() - 10;
				cy -= 100;
				for (i = 0; i < pauseItem.length; i++) {
					addKey(i + 100, cx, cy, cw, 20);
					cy += ch;
				}
				addKey('o', getWidth() - 51, 1, 51, 54);
			} else {
				int ci = xiRole.posx;
				int cj = xiRole.posy;
				addKey(2, getCx(cj - 2), getCy(ci), blockWH * 2, blockWH);
				addKey(3, getCx(cj + 1), getCy(ci), blockWH * 2, blockWH);
				addKey(0, getCx(cj), getCy(ci - 2), blockWH, blockWH * 2);
				addKey(1, getCx(cj), getCy(ci + 1), blockWH, blockWH * 2);
			}
			break;
		}
	}

	@Override
	public void systemShow() {
		sound.playSound("bg.mid", true);
	}

	@Override
	public void initTag(byte tag) {
		removeAll();
		switch (tag) {

		case 8:
			loadIndex = 0;
			break;
		case 9:
			// Entering play on level index 3 without the kaitong payment broadcasts
			// SKCostDemo.BroadCastID once and sets payFalg, which halts alter.
			if (!payFalg && currGate == 3&&!SKCostDemo.getInstance().checkPay(SKCostDemo.pay_kaitong)) {
				payFalg = true;
				Intent intent = new Intent(SKCostDemo.BroadCastID);
				LSystem.getActivity().sendBroadcast(intent);
			}
			isPause = false;
			add(guide.menuButton);
			break;

		case 12:
			add(guide.jxButton);
			add(guide.backButton);
			break;

		}
	}

	@Override
	public void releaseTag(byte tag) {
	}

	public void newGame() {
		setPanelTag((byte) 8);
	}

	@Override
	public void alter(LTimerContext context) {
		if (!payFalg) {
			if (timer.action(context)) {
				switch (getPanelTag()) {

				case 8:
					// Loading advances by 10 per tick, so it reaches 100 and switches to play
					// after ten ticks.
					init(loadIndex += 10);
					if (loadIndex == 100) {
						setPanelTag((byte) 9);
					}
					break;

				case 9:
					if (!isPause) {
						update();
					}
					break;
				}
				updateTouchKey();
			}
		}
	}

	public void setCurrGate(int currGate) {
		// Level indices wrap at 15, so for example 15 becomes 0.
		this.currGate = currGate % 15;
	}

	public byte getGameMode() {
		return gameMode;
	}

	public void setGameMode(byte gameMode) {
		this.gameMode = gameMode;
	}
}
