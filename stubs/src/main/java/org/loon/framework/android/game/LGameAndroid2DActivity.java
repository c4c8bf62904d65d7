// Stand-in for the LGame engine: the game activity. It shows a logical screen (320 x 480 in
// portrait) drawn into an LImage and stretched over a View, runs the frame loop on the main
// thread's Handler at the set FPS while the activity is resumed, and hands touches, scaled to
// the logical screen, to the current Screen.
package org.loon.framework.android.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.Screen;
import org.loon.framework.android.game.core.timer.LTimerContext;

public abstract class LGameAndroid2DActivity extends Activity {
	private int width = 480, height = 320;
	private long fps = 30;
	private final List<Screen> screens = new ArrayList<Screen>();
	private Screen current;
	private LImage frame;
	private View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LTimerContext timerContext = new LTimerContext();
	private boolean running;
	private long lastTime;

	private final Runnable loop = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			timerContext.timeSinceLastUpdate = now - lastTime;
			lastTime = now;
			Screen s = current;
			if (s != null) {
				s.runTimer(timerContext);
				frame.getLGraphics().clear(0xff000000);
				s.createUI(frame.getLGraphics());
				view.invalidate();
			}
			handler.postDelayed(this, 1000 / fps);
		}
	};

	private class GameView extends View {
		GameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(frame.getBitmap(), null, new Rect(0, 0, getWidth(), getHeight()), null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			int action = e.getActionMasked();
			Screen s = current;
			if (s != null && s.isOnLoadComplete()
					&& (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
				s.touch(new Screen.LTouch(e.getX() * width / getWidth(), e.getY() * height / getHeight()),
						action == MotionEvent.ACTION_DOWN);
			}
			return true;
		}
	}

	public abstract void onMain();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LSystem.setActivity(this);
		onMain();
	}

	/** Sets the logical screen: 480 x 320 in landscape, 320 x 480 in portrait. */
	public void initialization(boolean landscape, LMode mode) {
		width = landscape ? 480 : 320;
		height = landscape ? 320 : 480;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	/** The stand-in shows no start logo. */
	public void setShowLogo(boolean show) {
	}

	/** The stand-in shows no frame counter. */
	public void setShowFPS(boolean show) {
	}

	public void setFPS(long fps) {
		this.fps = fps;
	}

	public void showScreen() {
		frame = LImage.createImage(width, height);
		view = new GameView(this);
		setContentView(view);
	}

	public void setScreen(Screen s) {
		addScreen(s);
		current = s;
	}

	public void addScreen(Screen s) {
		if (!screens.contains(s)) {
			screens.add(s);
		}
	}

	public void runNextScreen() {
		int i = screens.indexOf(current);
		if (i + 1 < screens.size()) {
			current = screens.get(i + 1);
		}
	}

	public void runPreviousScreen() {
		int i = screens.indexOf(current);
		if (i > 0) {
			current = screens.get(i - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onGameResumed();
		if (view != null && !running) {
			running = true;
			lastTime = SystemClock.uptimeMillis();
			handler.post(loop);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		handler.removeCallbacks(loop);
		onGamePaused();
	}

	/** Called when the game goes to the background. */
	public void onGamePaused() {
	}

	/** Called when the game comes (back) to the foreground. */
	public void onGameResumed() {
	}
}
