/*
 * Robolectric tests that start the game through Touch, move around the main menu and the game
 * screen by touching their key areas, and answer dialogs through the shadow AlertDialog. They then
 * check panel tags, the sound manager's state, toasts and whether the activity is finishing. Each
 * test starts its own activity, and frames are run between touches so that timers, slide-ins and
 * moving roles can advance.
 */
package com.valroto.lang.sikai;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.valroto.common.CTool;
import com.valroto.common.Config;
import com.valroto.lang.base.Diolog;
import com.valroto.pay.SKCostDemo;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.media.AssetsSoundManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static AssetsSoundManager sound() {
		return AssetsSoundManager.getInstance();
	}

	/** The dialog on screen, checked by its text; its button answers it. */
	private static void answer(String text, int button) {
		// Only the latest dialog is read, so a test must answer one dialog before the next opens.
		// The message check proves it is the dialog the test expects.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, shadowOf(d).getMessage().toString());
		// Button 0 leaves the dialog open. One-button messages use it.
		if (button != 0) {
			d.getButton(button).performClick();
			// One frame lets the click's effect, such as a panel change or the activity finishing,
			// take place before the caller asserts.
			Touch.frames(1);
		}
	}

	@Test
	public void startsOnMenuWithMusicAndSoundButton() throws Exception {
		ActivityController<LangBaoTaoWang> c = Touch.start();
		GuideScreen g = Touch.guide();
		// 4 is GuideScreen's main-menu panel. The later returns through backButton land on it
		// again.
		assertEquals(4, g.getPanelTag());
		assertTrue(sound().isPlaying("bg.mid"));
		Touch.tap(g.soundButton);
		assertTrue(sound().isPaused());
		assertFalse(sound().isPlaying("bg.mid"));
		Touch.tap(g.soundButton);
		assertFalse(sound().isPaused());
		assertTrue(sound().isPlaying("bg.mid"));
		c.pause().stop();
		assertFalse(sound().isPlaying("bg.mid"));
		// Music is checked only after a frame, because the return from the background is answered
		// on a screen's next frame.
		c.restart().resume();
		Touch.frames(1);
		assertTrue(sound().isPlaying("bg.mid"));
	}

	@Test
	public void menuArrowsWrapAndEntriesOpen() throws Exception {
		ActivityController<LangBaoTaoWang> c = Touch.start();
		GuideScreen g = Touch.guide();
		// Keys -1 and 1 are the menu arrows and 100 selects. The five entries run 开始游戏, 自由模式, 帮助,
		// 关于, 退出, so one step left from the first wraps to the last.
		Touch.key(g, -1, 0); // 开始游戏 <- wraps to 退出
		Touch.key(g, 100, 0);
		answer("确定要退出游戏吗 ？", BUTTON_NEGATIVE);
		assertFalse(c.get().isFinishing());
		Touch.key(g, 1, 0); // 退出 -> wraps to 开始游戏
		Touch.key(g, 100, 0);
		// 11 is the gate selection panel. Key 110 with ext 14 is the fifteenth gate, which is
		// closed while only gate 1 is open.
		assertEquals(11, g.getPanelTag());
		Touch.key(g, 110, 14);
		assertEquals("关卡尚未开通", ShadowToast.getTextOfLatestToast());
		Touch.tap(g.backButton);
		assertEquals(4, g.getPanelTag());
		Touch.key(g, 1, 0);
		Touch.key(g, 1, 0); // 帮助
		Touch.key(g, 100, 0);
		assertEquals(5, g.getPanelTag());
		Touch.tap(g.backButton);
		assertEquals(4, g.getPanelTag());
		Touch.key(g, 1, 0); // 关于
		Touch.key(g, 100, 0);
		// The about message has a single button. It is left open, and the menu still takes key
		// touches.
		answer(Config.getConfig().getAboutInfo(), 0);
		Touch.key(g, 1, 0); // 退出
		Touch.key(g, 100, 0);
		answer("确定要退出游戏吗 ？", BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void freeModeNeedsThePurchaseThenPlaysAPracticeGate() throws Exception {
		Touch.start();
		GuideScreen g = Touch.guide();
		GameScreen s = Touch.game();
		Touch.key(g, 1, 0); // 自由模式
		Touch.key(g, 100, 0);
		answer("请先开通关卡模式", 0);
		assertEquals(4, g.getPanelTag());
		SKCostDemo.getInstance().savePay(SKCostDemo.pay_kaitong);
		// the practice gate is random: pin it to gate 1 (index 0), where two steps down meet the chaser
		Field r = CTool.class.getDeclaredField("random");
		r.setAccessible(true);
		r.set(null, new Random() {
			public int nextInt(int n) {
				return 0;
			}
		});
		try {
			Touch.key(g, 100, 0);
			Touch.frames(12);
		} finally {
			r.set(null, new Random());
		}
		// 9 is the playing panel. The 12 frames above let the gate load into it.
		assertEquals(9, s.getPanelTag());
		assertEquals(GameScreen.M_Lianxi, s.getGameMode());
		// Key 1 is a step down. The 30 frames after each step let both roles finish moving before
		// the result panel 12 is checked.
		Touch.key(s, 1, 0);
		Touch.frames(30);
		Touch.key(s, 1, 0);
		Touch.frames(30);
		assertEquals(12, s.getPanelTag());
		Touch.tap(g.backButton);
		assertEquals(4, g.getPanelTag());
	}

	@Test
	public void pauseMenu() throws Exception {
		Touch.start();
		GuideScreen g = Touch.guide();
		GameScreen s = Touch.game();
		Touch.key(g, 100, 0); // 开始游戏, gate 1
		Touch.key(g, 110, 0);
		Touch.frames(12);
		assertEquals(9, s.getPanelTag());
		Touch.tap(g.menuButton);
		assertTrue(s.isPause());
		Touch.key(s, 100, 0); // 继续
		assertFalse(s.isPause());
		Touch.tap(g.menuButton);
		// Restart asks first, so the panel stays 9 until the answer. A yes reloads the gate
		// through panel 8.
		Touch.key(s, 101, 0); // 重新开始, once confirmed
		assertEquals(9, s.getPanelTag());
		answer("确定重新开始游戏？", BUTTON_POSITIVE);
		assertEquals(8, s.getPanelTag());
		Touch.frames(12);
		Touch.tap(g.menuButton);
		// Key 'o' toggles sound while the game is paused.
		Touch.key(s, 'o', 0); // sound off and on
		assertTrue(sound().isPaused());
		Touch.key(s, 'o', 0);
		assertTrue(sound().isPlaying("bg.mid"));
		// Help opens GuideScreen's help panel 5, and back returns to the game, which is still
		// paused.
		Touch.key(s, 102, 0); // 帮助, and back into the paused game
		assertEquals(5, g.getPanelTag());
		Touch.tap(g.backButton);
		assertTrue(s.isPause());
		Touch.key(s, 103, 0); // 主菜单, once confirmed
		answer("确定返回主菜单？", BUTTON_POSITIVE);
		assertFalse(s.isPause());
		assertEquals(4, g.getPanelTag());
	}

	@Test
	public void diologPagesItsPairsThenEnds() throws Exception {
		Touch.start();
		// Diolog takes its strings in pairs. By the asserts, the three-line text needs two pages
		// when drawn at (8, 10) on a 320 x 480 image, and next() answers false once the last pair
		// is passed.
		Diolog d = new Diolog(new String[] { "0", "一\n二\n三", "1", "四" });
		d.draw(LImage.createImage(320, 480).getLGraphics(), 8, 10);
		assertTrue(d.next()); // the first text's second page
		assertTrue(d.next()); // the second pair
		assertFalse(d.next());
	}
}
