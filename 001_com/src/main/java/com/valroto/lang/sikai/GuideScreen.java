/*
 * Runs the title screens on one canvas. The panel tag chooses three things: what draw paints,
 * which touch areas updateTouchKey builds, and how touch and key events are handled. Tag 4 is the
 * main menu, 5 is help, 11 is gate selection and 10 is ranking, and initTag and releaseTag add and
 * remove each panel's buttons. The constructor builds one GameScreen, and every game start reuses
 * it: it gets a mode or gate, then newGame, then addScreen and runNextScreen hand control to it.
 * Once loading is complete, alter runs the menu slide-in and rebuilds the touch areas on every
 * frame.
 */
package com.valroto.lang.sikai;

import android.widget.Toast;

import com.valroto.common.BaseCanvas;
import com.valroto.common.CTool;
import com.valroto.common.Config;
import com.valroto.pay.SKCostDemo;

import org.loon.framework.android.game.core.LInput;
import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.Screen;
import org.loon.framework.android.game.core.graphics.component.LPaper;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.timer.LTimer;
import org.loon.framework.android.game.core.timer.LTimerContext;

public class GuideScreen extends BaseCanvas implements Tag {
	/**
	 * menuMoveY and its step menuMoveYValue drive the slide-in in alter, and the sound button is
	 * only added once menuMoveY reaches its end point.
	 */
	private int menuMoveY = 0;
	private int menuMoveYValue = 0;

	/** 菜单选项在 menuf.png 中的行号：开始、自由模式、帮助、关于、退出 */
	private int[] menuItem = { 0, 1, 4, 5, 6 };
	/**
	 * This is an index into menuItem, not a row number, and keyMainMenu wraps it at both ends.
	 */
	private int menuIndex = 0;

	public LPaper soundButton = null;
	LPaper exitButton = null;
	LPaper backButton = null;
	LPaper okButton = null;
	LPaper jxButton = null;
	public LPaper menuButton = null;

	/**
	 * Only the slide-in step waits on this timer; touch areas are rebuilt whether or not it fires.
	 */
	private LTimer timer = new LTimer(80);

	/*游戏主场景*/
	GameScreen gScreen = null;
	
	/**
	 * Holds saved progress; getOpenGate limits which gates can be chosen and which image each gate
	 * is drawn with.
	 */
	GameRms gRms = GameRms.getInstance();

	/** 玩家是否有进行菜单选择动作 */
	private boolean isMenuCombat = false;

	/**
	 * Starts on the main menu panel, with sound unpaused and bg.mid looping.
	 */
	public GuideScreen() {
		gScreen = new GameScreen(this);
		setPanelTag((byte) 4);
		setShowKeyRect(false);
		BaseCanvas.sound.pause(false);
		BaseCanvas.sound.playSound("bg.mid", true);
	}

	@Override
	public void onLoad() {
		/** 记录当前屏幕尺寸宽高 */
		Config config = Config.getConfig();
		// The size is stored before Qipao.add because each new bubble reads the screen height from
		// Config to pick its start position.
		config.setHeight(getHeight());
		config.setWidth(getWidth());
		/** 封面的气泡 */
		Qipao.getInstane().add(5, 0, 0);
		/** 主菜单底板 */
		CTool.getImage("commbg.png");
		// Toggles music on release and chooses its icon from the current paused state, so the icon
		// always matches the state.
		soundButton = new LPaper("sd0.png") {

			@Override
			public void paint(LGraphics g) {
				if (BaseCanvas.sound.isPaused()) {
					CTool.draw(g, CTool.getImage("sd1.png"), 0, 0, 0);
				} else {
					CTool.draw(g, CTool.getImage("sd0.png"), 0, 0, 0);
				}
			}

			@Override
			public void upClick() {
				if (BaseCanvas.sound.isPaused()) {
					BaseCanvas.sound.pause(false);
					BaseCanvas.sound.playSound("bg.mid", true);
				} else {
					BaseCanvas.sound.pause(true);
					BaseCanvas.sound.stopSoundAll();
				}
			}

		};
		exitButton = new LPaper("exit.png") {
			@Override
			public void upClick() {
			}

			@Override
			public void downClick() {
			}

		};
		backButton = new LPaper("anrbg.png") {
			@Override
			public void paint(LGraphics g) {
				// bu1.png holds four icon rows: row 1 is the back icon, row 0 the menu icon, and
				// row 2 the confirm icon that okButton and jxButton share.
				drawButtonIcon(g, 1, getWidth() / 2, getHeight() / 2, LGraphics.HCENTER | LGraphics.VCENTER);
			}

			@Override
			public void downClick() {
			}
		};
		// The back button is anchored bottom-right; menuButton and jxButton sit bottom-left and
		// okButton bottom-centre.
		backButton.setLocation(getWidth() - backButton.getWidth(), getHeight() - backButton.getHeight());
		menuButton = new LPaper("anrbg.png") {

			@Override
			public void paint(LGraphics g) {
				drawButtonIcon(g, 0, getWidth() / 2, getHeight() / 2, LGraphics.HCENTER | LGraphics.VCENTER);
			}
			
			@Override
			public void downClick() {
			}
		};
		menuButton.setLocation(1.0, getHeight() - menuButton.getHeight());
		okButton = new LPaper("anrbg.png") {

			@Override
			public void paint(LGraphics g) {
				drawButtonIcon(g, 2, getWidth() / 2, getHeight() / 2, LGraphics.HCENTER | LGraphics.VCENTER);
			}

			@Override
			public void downClick() {
			}
		};
		okButton.setLocation(getHalfWidth() - okButton.getWidth() / 2, getHeight() - okButton.getHeight());
		jxButton = new LPaper("anrbg.png") {

			@Override
			public void paint(LGraphics g) {
				drawButtonIcon(g, 2, getWidth() / 2, getHeight() / 2, LGraphics.HCENTER | LGraphics.VCENTER);
			}

			@Override
			public void downClick() {
			}
		};
		jxButton.setLocation(1.0, getHeight() - jxButton.getHeight());
	}

	@Override
	public void onTouchDown(Screen.LTouch e) {
		super.onTouchDown(e);
	}

	@Override
	public void onTouchUp(Screen.LTouch e) {
		super.onTouchUp(e);
		// Buttons are hit-tested here by position, while menu items and gates are handled as key
		// areas in eventUpPointKey.
		switch (getPanelTag()) {
		case 4:// 主菜单
			if (exitButton.contains((int) e.getX(), (int) e.getY())) {
				showAndroidConfim(new LInput.ClickListener() {
					@Override
					public void clicked() {
						LSystem.exit();
					}

					@Override
					public void cancled() {
					}
				}, "提示", "退出游戏？");
			}
			break;
			
		case 11:// 选关
			if (backButton.contains((int) e.getX(), (int) e.getY())) {
				setPanelTag((byte) 4);
			}
			break;
		case 5:// 帮助
			if (backButton.contains((int) e.getX(), (int) e.getY())) {
				// Back from help resumes the game screen when gScreen reports it is paused, and
				// otherwise returns to the main menu.
				if (gScreen.isPause()) {
					runNextScreen();
				} else {
					setPanelTag((byte) 4);
				}
			}
			break;
		case 10:// 排行榜
			if (okButton.contains((int) e.getX(), (int) e.getY())) {
				// Confirming on the ranking panel starts a new game on the shared GameScreen.
				gScreen.newGame();
				addScreen(gScreen);
				runNextScreen();
			}
			break;
		}
	}

	@Override
	public void draw(LGraphics g) {
		switch (getPanelTag()) {
		case 4:
			showMainMenu(g);
			break;
		case 5:
			showHelp(g);
			break;
		case 11:
			showSelectGate(g);
			break;
		case 10:
			showRanking(g);
			break;
		}
	}

	/**
	 * 绘制主菜单
	 * 
	 * @param g
	 */
	private void showMainMenu(LGraphics g) {
		CTool.draw(g, getImage("cover.png"), 0, getHalfHeight(), LGraphics.VCENTER | LGraphics.LEFT);
		Qipao.getInstane().paint(g);
		int cx = getHalfWidth();
		// The offset of 160 below centre must match the tag 4 key area in updateTouchKey, or taps
		// will miss the drawn item.
		int cy = getHalfHeight() + 160;
		drawMenuItem(g, menuItem[menuIndex], cx, cy);
		// The arrow spacing is the plate width plus half the arrow sheet width plus 20, so each
		// arrow, which is half the sheet wide, clears the plate edge.
		drawJianTou(g, cx, cy, getImage("/menubg.png").getWidth() + getImage("/menujt.png").getWidth() / 2 + 20);
	}

	/**
	 * 绘制菜单底板选项
	 * 
	 * @param g
	 * @param value
	 *            选项值
	 * @param cx
	 *            底板绘制X坐标
	 * @param cy
	 *            底板绘制Y坐标
	 */
	private void drawMenuItem(LGraphics g, int value, int cx, int cy) {
		LImage img = getImage("/menuf.png");
		// menuf.png stacks seven equal text rows and value picks the row; with a 210-pixel sheet,
		// ch is 30 and value 4 starts at y 120. The plate switches to menubg1, the pressed look,
		// between the key-down and key-up of key 100.
		int ch = img.getHeight() / 7;
		int cw = img.getWidth();
		/** 绘制选项底板 */
		if (isMenuCombat)
			CTool.draw(g, getImage("/menubg1.png"), cx, cy, LGraphics.HCENTER | LGraphics.VCENTER);
		else
			CTool.draw(g, getImage("/menubg.png"), cx, cy, LGraphics.HCENTER | LGraphics.VCENTER);
		/** 绘制选项文字 */
		CTool.draw(g, img, 0, ch * value, cw, ch, 0, cx, cy - 2, LGraphics.HCENTER | LGraphics.VCENTER);
	}

	/**
	 * 绘制两边滑动箭头
	 * 
	 * @param g
	 * @param cx
	 * @param cy
	 * @param jianju 两个箭头之间的距离
	 */
	private void drawJianTou(LGraphics g, int cx, int cy, int jianju) {
		// The sheet holds the left arrow in its left half and the right arrow in its right half.
		// Both arrows take the same random offset with opposite signs, so they move toward or away
		// from the plate together.
		LImage img = CTool.getImage("/menujt.png");
		/** 实现箭头抖动，增加人机交互性 */
		int shake = CTool.getRandomAbs(-1, 1);
		/** 1/2图片宽 */
		int cw = img.getWidth() >> 1;
		/** 绘制左箭头 */
		CTool.draw(g, img, 0, 0, cw, img.getHeight(), 0, cx - jianju / 2 + shake, cy,
				LGraphics.HCENTER | LGraphics.VCENTER);
		/** 绘制右箭头 */
		CTool.draw(g, img, cw, 0, cw, img.getHeight(), 0, jianju / 2 + cx - shake, cy,
				LGraphics.HCENTER | LGraphics.VCENTER);
	}

	/**
	 * 绘制副菜单背景
	 * 
	 * @param g
	 */
	public void drawBommbg(LGraphics g) {
		g.drawImage(CTool.getImage("commbg.png"), 0, getHalfHeight(), LGraphics.VCENTER | LGraphics.LEFT);
		int index = -1;
		// Only the help panel draws a title, using row 4 of menuf.png at y 30; other tags draw
		// just the backdrop.
		switch (getPanelTag()) {
		case 5:
			index = 4;
			break;
		}
		if (index != -1) {
			int cx = getHalfWidth();
			int cy = 30;
			drawMenuItem(g, index, cx, cy);
		}
	}

	/**
	 * 绘制选关界面
	 * 
	 * @param g
	 */
	private void showSelectGate(LGraphics g) {
		CTool.draw(g, getImage("gatebg.png"), 0, getHalfHeight(), LGraphics.VCENTER | LGraphics.LEFT);
		CTool.draw(g, getImage("/gatetitle.png"), getHalfWidth(), 10, LGraphics.HCENTER | LGraphics.TOP);
		// Gates below the open count use g1 and the rest use g0, so with 3 open, gates 0 to 2 show
		// g1.
		int max = gRms.getOpenGate();

		for (int i = 0; i < Const.GatePos.length; i++) {
			int cx = Const.GatePos[i][0];
			int cy = getHalfHeight() + Const.GatePos[i][1];
			if (i >= max) {
				CTool.draw(g, CTool.getImage("g0.png"), cx, cy, LGraphics.HCENTER | LGraphics.VCENTER);
			} else {
				CTool.draw(g, CTool.getImage("g1.png"), cx, cy, LGraphics.HCENTER | LGraphics.VCENTER);
			}
		}
	}

	@Override
	public void updateTouchKey() {
		// Key areas are cleared and rebuilt on each call, so they follow the current panel and
		// image sizes.
		removeKeyAll();
		switch (getPanelTag()) {
		case 4:
			int cx = getHalfWidth();
			int cy = getHalfHeight() + 160;
			// Key 100 covers the plate, inset 5 pixels on each side. Each arrow key area is half
			// the arrow sheet wide and sits 10 pixels outside the plate.
			LImage img = getImage("/menubg.png");
			int cw = img.getWidth();
			int ch = img.getHeight();
			cx = cx - cw / 2;
			cy = cy - ch / 2;
			// 100：选择当前选项，-1：左箭头，1：右箭头
			addKey(100, cx + 5, cy, cw - 10, ch);
			img = getImage("/menujt.png");
			addKey(-1, cx - img.getWidth() / 2 - 10, cy, img.getWidth() / 2, ch);
			addKey(1, cx + cw + 10, cy, img.getWidth() / 2, ch);
			break;
		case 11:

			// Each gate gets a 30-by-30 area centred on its GatePos point, all under key 110;
			// eventUpPointKey treats keyExt as the gate index.
			cw = 30;
			ch = 30;
			for (int i = 0; i < Const.GatePos.length; i++) {
				cx = Const.GatePos[i][0] - 15;
				cy = getHalfHeight() + Const.GatePos[i][1] - 15;
				addKey(110, cx, cy, cw, ch);
			}

			break;
		}
	}
	@Override
	public void alter(LTimerContext clock) {
		if(isOnLoadComplete()){
			if (timer.action(clock)) {
				switch (getPanelTag()) {
				case 4:
					// The step doubles from 2 until it passes 8, then grows by 8 each tick, so the
					// position runs 2, 6, 14, 30, 54, 86. On reaching halfHeight + 100 it is
					// clamped, the step is zeroed, and the sound button is placed top-right and
					// added.
					int endy = getHalfHeight() + 100;
					if (menuMoveY < endy) {
						menuMoveY += menuMoveYValue;
						if (menuMoveYValue > 8) {
							menuMoveYValue += 8;
						} else {
							menuMoveYValue *= 2;
						}
						if (menuMoveY >= endy) {
							menuMoveY = endy;
							menuMoveYValue = 0;
							soundButton.setLocation(getWidth() - soundButton.getWidth(), 1.0);
							add(soundButton);
						}
					}
					break;
				}
			}
			// Runs every frame after load, not only when the timer fires.
			updateTouchKey();
		}
	}
	
	@Override
	public boolean eventDownPointKey(int key, int keyExt) {
		switch (getPanelTag()) {
		case 4:
			if (key == 100) {
				// Pressing the select area shows the pressed plate until the next key-up.
				isMenuCombat = true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean eventUpPointKey(int key, int keyExt) {
		// Any key-up clears the pressed look, even on other panels.
		isMenuCombat = false;
		switch (getPanelTag()) {
		case 4:
			keyMainMenu(key, keyExt);
			break;
		case 11:
			if (key == 110) {
				// Gates at or beyond the open count only show a toast; for example, with 3 open,
				// index 3 is refused.
				if (gRms.getOpenGate() <= keyExt) {
					Toast.makeText(LSystem.getActivity(), "关卡尚未开通", Toast.LENGTH_LONG).show();
					break;
				}
				gScreen.setCurrGate(keyExt);
				gScreen.newGame();
				addScreen(gScreen);
				runNextScreen();
			}
			break;
		}
		return false;
	}

	/**
	 * 处理主菜单选择
	 * 
	 * @param key
	 * @param keyExt
	 */
	private void keyMainMenu(int key, int keyExt) {
		switch (key) {
		case -1:// 左键
			// Adding length - 1 instead of subtracting 1 keeps the result non-negative: from index
			// 0 it gives (0 + 4) % 5 = 4, the exit item. Going right from 4 gives (4 + 1) % 5 = 0.
			menuIndex = (menuIndex + menuItem.length - 1) % menuItem.length;
			break;
		case 1:// 右键
			menuIndex = (menuIndex + 1) % menuItem.length;
			break;
		case 100:// 选择当前选项
			// The switch is on the menuf.png row value, not on the index, so rows 2 and 3 are
			// never offered.
			switch (menuItem[menuIndex]) {
			case 0:// 开始游戏
				/** 进入选关场景 */
				gScreen.setGameMode(GameScreen.M_Gate);
				// Gate mode is set before the gate panel opens, so any gate picked there starts in
				// that mode.
				setPanelTag((byte) 11);
				break;
			case 1:// 自由模式
				// Free mode starts only after the pay_kaitong check passes; otherwise an alert is
				// shown.
				if (SKCostDemo.getInstance().checkPay(SKCostDemo.pay_kaitong)) {
					gScreen.setGameMode(GameScreen.M_Lianxi);
					gScreen.newGame();
					addScreen(gScreen);
					runNextScreen();
				} else {
					showAndroidAlert(new LInput.ClickListener(){

						public void cancled() {
						}

						public void clicked() {
						}
						
					}, "提示", "请先开通关卡模式");
				}
				break;
			case 4:// 帮助
				setPanelTag((byte) 5);
				break;
			case 5:// 关于
				showAndroidAlert(new LInput.ClickListener(){

					public void cancled() {
					}

					public void clicked() {
					}
					
				}, "关于", Config.getConfig().getAboutInfo());
				break;
			case 6:// 退出
				showAndroidConfim(new LInput.ClickListener(){

					public void cancled() {
					}

					public void clicked() {
						LSystem.exit();
					}
					
				}, "退出", "确定要退出游戏吗 ？");
				break;
			}
			break;
		}
	}

	/**
	 * 初始化操作
	 * 
	 * @param tag
	 */
	@Override
	public void initTag(byte tag) {
		switch (tag) {
		case 4:
			menuMoveY = 0;
			// Entering the main menu restarts the slide-in from 0 with a step of 2.
			menuMoveYValue = 2;
			break;
		case 5:
			add(backButton);
			break;
		case 11:
			add(backButton);
			break;
		case 10:
			add(okButton);
			break;
		}
	}

	/**
	 * 释放操作
	 * 
	 * @param tag
	 */
	@Override
	public void releaseTag(byte tag) {
		// Removes the buttons the current panel added; on the main menu that means the exit and
		// sound buttons.
		switch (getPanelTag()) {
		case 4:
			remove(exitButton);
			remove(soundButton);
			break;
		case 5:
			remove(backButton);
			break;
		case 11:
			remove(backButton);
			break;
		case 10:
			remove(okButton);
			break;
		}
	}

	/**
	 * 绘制游戏帮助
	 * 
	 * @param g
	 */
	private void showHelp(LGraphics g) {
		drawBommbg(g);
		CTool.draw(g, CTool.getImage("help.png"), getHalfWidth(), getHalfHeight(), LGraphics.HCENTER | LGraphics.VCENTER);
	}

	/**
	 * 绘制高分排行榜
	 * 
	 * @param g
	 */
	private void showRanking(LGraphics g) {
		drawBommbg(g);
		/** 绘制标题 */
		CTool.draw(g, CTool.getImage("rankt.png"), getHalfWidth(), 10, LGraphics.HCENTER | LGraphics.TOP);
		/** 绘制排行榜 */
		int cy = 60;
		int cx = getHalfWidth();
		CTool.draw(g, CTool.getImage("rankbg.png"), cx, cy, LGraphics.HCENTER | LGraphics.TOP);

	}

	private void drawButtonIcon(LGraphics g, int index, int cx, int cy, int anthor) {
		LImage img = getImage("bu1.png");
		int cw = img.getWidth();
		// bu1.png is four equal rows, and index selects one of them.
		int ch = img.getHeight() / 4;
		CTool.draw(g, img, 0, ch * index, cw, ch, 0, cx, cy, anthor);
	}
	@Override
	public void systemShow() {
		// Restarts the looping background music when the system shows this screen again.
		BaseCanvas.sound.playSound("bg.mid", true);
	}

	/**
	 * Returns from the game to this screen on the main menu, setting tag 4 both before and after
	 * runPreviousScreen.
	 */
	public void backMainMenu() {
		setPanelTag((byte) 4);
		runPreviousScreen();
		setPanelTag((byte) 4);
	}
}
