package com.valroto.lang.sikai;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellario.free.payment.PaymentRequestClient;
import com.valroto.common.BaseCanvas;
import com.valroto.common.Config;
import com.valroto.pay.SKCostDemo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.component.LPaper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the game as a player would: starts it, lets frames run, touches logical points. */
public class Touch {
	/** Starts LangBaoTaoWang as Robolectric does and runs 2 s of frames (the menu slides in). */
	public static ActivityController<LangBaoTaoWang> start() throws Exception {
		return start("localhost:1"); // no billing server: a closed port of this machine
	}

	public static ActivityController<LangBaoTaoWang> start(String billingHost) throws Exception {
		PaymentRequestClient.OPEN_HOST = billingHost;
		// the payment singleton and the paywall flag would keep an earlier activity's state
		Field f = SKCostDemo.class.getDeclaredField("intstance");
		f.setAccessible(true);
		f.set(null, null);
		GameScreen.payFalg = false;
		ActivityController<LangBaoTaoWang> c = Robolectric.buildActivity(LangBaoTaoWang.class).setup();
		frames(20);
		return c;
	}

	public static GuideScreen guide() {
		return Config.guide;
	}

	public static GameScreen game() {
		return Config.guide.gScreen;
	}

	/** Runs n frames of 100 ms (the game's 10 FPS). */
	public static void frames(int n) {
		ShadowLooper.idleMainLooper(n * 100L, TimeUnit.MILLISECONDS);
	}

	/** Touches down and up on a logical point (320 x 480), then runs one frame. */
	public static void tap(int x, int y) {
		View v = ((ViewGroup) LSystem.getActivity().findViewById(android.R.id.content)).getChildAt(0);
		float vx = (x + 0.5f) * v.getWidth() / 320, vy = (y + 0.5f) * v.getHeight() / 480;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vx, vy, 0));
		frames(1);
	}

	public static void tap(LPaper p) {
		tap(p.getX() + p.getWidth() / 2, p.getY() + p.getHeight() / 2);
	}

	/** Touches the middle of the screen's key area: the ext-th one added with this key. */
	@SuppressWarnings("unchecked")
	public static void key(BaseCanvas s, int key, int ext) throws Exception {
		Field f = BaseCanvas.class.getDeclaredField("keys");
		f.setAccessible(true);
		for (int[] k : (List<int[]>) f.get(s)) {
			if (k[0] == key && k[1] == ext) {
				tap(k[2] + k[4] / 2, k[3] + k[5] / 2);
				return;
			}
		}
		throw new AssertionError("no key area " + key + "/" + ext);
	}
}
