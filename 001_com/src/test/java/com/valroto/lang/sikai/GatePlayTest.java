package com.valroto.lang.sikai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valroto.common.Config;
import com.valroto.pay.SKCostDemo;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.loon.framework.android.game.core.LSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Gates played by touches on GameScreen's own move areas. */
@RunWith(RobolectricTestRunner.class)
public class GatePlayTest {
	/** Each gate's shortest winning moves (Up Down Left Right), found by a solver of GameScreen's rules. */
	private static final String[] WINS = ("UURU DLDLL DRRDDR RRUUURRU UUULULLLL RRRRURUUUR DULDRRURRRU"
			+ " URRLLDDLDLLL UDDRDDRRUURRUR UDRRLLULLLUUUUU LDLDLLRRUULULUUL DRRLRURURRDULUURR"
			+ " UURRLLDDRDLLUULULU RDLRRURRUUDDLLUULLDL LLRLLUURRLLRRDDDDDRRR").split(" ");

	@Test
	public void everyGateCanBeWon() throws Exception {
		ActivityController<LangBaoTaoWang> first = start();
		enterGate(0);
		play(WINS[0], GameScreen.Re_Sucess);
		assertEquals(2, GameRms.getInstance().getOpenGate());
		tap(Config.guide.jxButton);
		play(WINS[1], GameScreen.Re_Sucess);
		first.pause().stop().destroy();
		start();
		enterGate(2);
		for (int i = 2; i < 15; i++) {
			if (i > 2) {
				if (i == 3) {
					SKCostDemo.getInstance().savePay(SKCostDemo.pay_kaitong);
				}
				tap(Config.guide.jxButton);
			}
			play(WINS[i], i == 14 ? GameScreen.Re_Over : GameScreen.Re_Sucess);
		}
		assertEquals(16, GameRms.getInstance().getOpenGate());
	}

	@Test
	public void caughtByTheChaser() throws Exception {
		start();
		enterGate(0);
		play("DD", GameScreen.Re_Fail);
		tap(Config.guide.jxButton);
		play("DD", GameScreen.Re_Fail);
		tap(Config.guide.backButton);
		assertEquals(11, Config.guide.getPanelTag());
		enterGate(0);
		play(WINS[0], GameScreen.Re_Sucess);
	}

	private ActivityController<LangBaoTaoWang> start() {
		ActivityController<LangBaoTaoWang> c = Robolectric.buildActivity(LangBaoTaoWang.class).setup();
		frames(3);
		return c;
	}

	/** Main menu, 开始游戏, then the gate on the selection screen. */
	private void enterGate(int gate) {
		if (Config.guide.getPanelTag() == 4) {
			touch(160, 400);
		}
		assertEquals(11, Config.guide.getPanelTag());
		touch(Const.GatePos[gate][0], 240 + Const.GatePos[gate][1]);
	}

	/** Touches each move next to the player, waits for both roles to stop, then checks the result. */
	private void play(String moves, byte result) throws Exception {
		GameScreen game = Config.guide.gScreen;
		for (int i = 0; i < 40 && game.getPanelTag() != 9; i++) {
			frames(1);
		}
		for (char m : moves.toCharArray()) {
			int d = "UDLR".indexOf(m);
			int x = 40 + 48 * game.xiRole.posy + (d < 2 ? 0 : d * 64 - 160);
			int y = 128 + 48 * game.xiRole.posx + (d < 2 ? d * 64 - 32 : 0);
			touch(x, y);
			for (int i = 0; i < 40 && game.getPanelTag() == 9 && !(game.xiRole.isStand() && game.huiRole.isStand()); i++) {
				frames(1);
			}
		}
		assertEquals(12, game.getPanelTag());
		Field f = GameScreen.class.getDeclaredField("gameResult");
		f.setAccessible(true);
		assertEquals(result, f.get(game));
	}

	private void tap(org.loon.framework.android.game.core.graphics.component.LPaper p) {
		touch(p.getX() + p.getWidth() / 2, p.getY() + p.getHeight() / 2);
	}

	private void touch(int x, int y) {
		View v = ((ViewGroup) LSystem.getActivity().findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float sx = x * v.getWidth() / 320f, sy = y * v.getHeight() / 480f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(2);
	}

	private void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 * n));
	}
}
