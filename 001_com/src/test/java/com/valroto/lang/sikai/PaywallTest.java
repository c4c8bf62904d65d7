/*
 * Robolectric tests of the purchase that gate 4 asks for. Each test points
 * PaymentRequestClient.OPEN_HOST at a local BillingServer or at a port that has just been closed,
 * opens gates up to 4 and enters gate 4. Entering it broadcasts the purchase request and leaves
 * GameScreen.payFalg set while the paywall is open. The tests then pick a channel, back out of the
 * list, rotate or pay. An unpaid end must bring back the main menu with free mode locked, and a
 * paid end must unfreeze the gate and open free mode. until() polls with short sleeps and frames,
 * because the answers do not arrive within one frame.
 */
package com.valroto.lang.sikai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellario.free.payment.FreePaymentPlugin;
import com.mellario.free.payment.PaymentConfig;
import com.mellario.free.payment.PaymentRequestClient;
import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.server.BillingServer;
import com.valroto.pay.SKCostDemo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.loon.framework.android.game.LGameAndroid2DActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Gate 4's purchase, asked by the game through the payment plugin. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
	/**
	 * OPEN_HOST is static and Touch.start rewrites it, so the host is kept here and restored in
	 * tearDown.
	 */
	private final String host = PaymentRequestClient.OPEN_HOST;
	private BillingServer server;
	private ActivityController<LangBaoTaoWang> game;

	@After
	public void tearDown() {
		game.pause().stop().destroy();
		PaymentRequestClient.OPEN_HOST = host;
		// server stays null in the test with no billing host.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the game against the billing stand-in (or a closed port), with gates 1 to 3 open. */
	private void start(boolean billing) throws Exception {
		int port;
		if (billing) {
			// Port 0 lets the server take any free port.
			server = new BillingServer(0);
			port = server.port;
		} else {
			// Opening and closing a socket on port 0 yields a port nothing listens on, so billing
			// requests cannot connect.
			ServerSocket closed = new ServerSocket(0);
			port = closed.getLocalPort();
			closed.close();
		}
		// Clears PaymentConfig's static state left by earlier tests.
		PaymentConfig.resetAll();
		game = Touch.start("localhost:" + port);
		// setOpenGate keeps the larger count, so 4 makes gate index 3 selectable.
		GameRms.getInstance().setOpenGate(4);
		if (billing) {
			// No gate is entered until the plugin reports payStatus 2 after talking to the server.
			until(() -> PaymentConfig.payStatus == 2);
		}
	}

	/** 开始游戏, gate 4: play freezes and the game asks for the purchase. */
	private void enterGate4() throws Exception {
		// The purchase request appears as a new broadcast intent, so the count is taken before
		// entering and the wait is for it to grow.
		int asked = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		Touch.key(Touch.guide(), 100, 0);
		// Ext 3 is the fourth gate area.
		Touch.key(Touch.guide(), 110, 3);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > asked);
	}

	private static void until(BooleanSupplier done) throws Exception {
		// After 10 s the assert fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
			Touch.frames(1);
		}
	}

	/** Unpaid: the game is back on its main menu, unfrozen, 自由模式 locked and gate 4 asks again. */
	private void assertRefused() throws Exception {
		until(() -> !GameScreen.payFalg);
		// The two frames let the switch back to GuideScreen finish after the flag drops.
		Touch.frames(2);
		// The activity's current screen is read by reflection to prove GuideScreen is showing, not
		// GameScreen.
		Field current = LGameAndroid2DActivity.class.getDeclaredField("current");
		current.setAccessible(true);
		assertEquals(Touch.guide(), current.get(game.get()));
		assertEquals(4, Touch.guide().getPanelTag());
		assertFalse(SKCostDemo.getInstance().checkPay(SKCostDemo.pay_kaitong));
		// One step right reaches 自由模式, which must still ask for the purchase. One step left
		// returns to 开始游戏 so gate 4 can be entered again.
		Touch.key(Touch.guide(), 1, 0);
		Touch.key(Touch.guide(), 100, 0);
		assertEquals("请先开通关卡模式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Touch.key(Touch.guide(), -1, 0);
		enterGate4();
	}

	/** Touches the channel with this title on the channel list. */
	private static void channel(String title) throws Exception {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row's last child holds the channel title. Every matching row is clicked, with
			// its position also passed as the id.
			if (((TextView) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1)).getText().equals(title)) {
				list.performItemClick(row, i, i);
			}
		}
		Touch.frames(1);
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when the tree has none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void unpaidWithNoBillingHost() throws Exception {
		start(false);
		enterGate4();
		assertRefused();
	}

	@Test
	public void unpaidSmsThenLeavingTheList() throws Exception {
		start(true);
		enterGate4();
		// A toast appears while payFalg stays set, so the SMS answer alone does not end the
		// paywall. Backing out of the list is what refuses it.
		channel("短信");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(GameScreen.payFalg);
		ShadowDialog.getLatestDialog().onBackPressed();
		assertRefused();
	}

	/** The manifest lets the activity take a rotation itself: no new activity, the list stays. */
	@Test
	public void rotatedDuringTheChannelList() throws Exception {
		start(true);
		enterGate4();
		LangBaoTaoWang activity = game.get();
		RuntimeEnvironment.setQualifiers("+land");
		game.configurationChange();
		assertSame(activity, game.get());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().onBackPressed();
		assertRefused();
	}

	@Test
	public void paidGoesOnAndOpensFreeMode() throws Exception {
		start(true);
		enterGate4();
		// the plugin follows the activity through a pause (as when the SMS screen covers it)
		ShadowLog.clear();
		// The logged lines show the plugin received both the pause and the resume, and the channel
		// list is still showing after them.
		game.pause().resume();
		assertTrue(ShadowLog.getLogsForTag(FreePaymentPlugin.class.getName()).toString().contains("OnResume logic."));
		assertTrue(ShadowLog.getLogsForTag(FreePaymentPlugin.class.getName()).toString().contains("OnPause logic."));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Makes the next payment succeed.
		SkyPayServer.setNextPaid(true);
		channel("短信");
		until(() -> !GameScreen.payFalg);
		assertTrue(SKCostDemo.getInstance().checkPay(SKCostDemo.pay_kaitong));
		// The chaser's cell as posx * 6 + posy. A change after one step right (key 3) shows the
		// gate is no longer frozen.
		int chaser = Touch.game().huiRole.posx * 6 + Touch.game().huiRole.posy;
		Touch.key(Touch.game(), 3, 0); // a step right: the chaser answers it
		Touch.frames(30);
		assertTrue(chaser != Touch.game().huiRole.posx * 6 + Touch.game().huiRole.posy);
		Touch.tap(Touch.guide().menuButton); // pause, 主菜单, yes
		Touch.key(Touch.game(), 103, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Touch.frames(1);
		// With the purchase saved, 自由模式 now opens a practice gate.
		Touch.key(Touch.guide(), 1, 0);
		Touch.key(Touch.guide(), 100, 0);
		assertEquals(GameScreen.M_Lianxi, Touch.game().getGameMode());
	}
}
