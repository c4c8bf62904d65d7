// Stand-in for the LGame engine: a game screen of the activity, with its papers and touches.
package org.loon.framework.android.game.core.graphics;

import java.util.ArrayList;
import java.util.List;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.component.LPaper;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.timer.LTimerContext;

public abstract class Screen {
	/** A touch in logical screen coordinates. */
	public static class LTouch {
		private final float x, y;

		public LTouch(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	private final List<LPaper> papers = new ArrayList<LPaper>();
	private boolean loaded;

	public abstract void alter(LTimerContext context);

	public abstract void draw(LGraphics g);

	public abstract void onTouchDown(LTouch e);

	public abstract void onTouchUp(LTouch e);

	/** Runs once, before the screen's first frame. */
	public void onLoad() {
	}

	public boolean isOnLoadComplete() {
		return loaded;
	}

	/** One frame's update: onLoad the first time, then alter. */
	public void runTimer(LTimerContext context) {
		if (!loaded) {
			onLoad();
			loaded = true;
		}
		alter(context);
	}

	/** One frame's picture: the screen, then its papers over it. */
	public void createUI(LGraphics g) {
		draw(g);
		for (LPaper p : new ArrayList<LPaper>(papers)) {
			g.translate(p.getX(), p.getY());
			p.createUI(g);
			g.translate(-p.getX(), -p.getY());
		}
	}

	/** A touch: the papers under it, then the screen. */
	public void touch(LTouch e, boolean down) {
		List<LPaper> hit = new ArrayList<LPaper>();
		for (LPaper p : papers) {
			if (p.contains((int) e.getX(), (int) e.getY())) {
				hit.add(p);
			}
		}
		for (LPaper p : hit) {
			if (down) {
				p.downClick();
			} else {
				p.upClick();
			}
		}
		if (down) {
			onTouchDown(e);
		} else {
			onTouchUp(e);
		}
	}

	public void add(LPaper p) {
		papers.add(p);
	}

	public void remove(LPaper p) {
		papers.remove(p);
	}

	public void removeAll() {
		papers.clear();
	}

	public int getWidth() {
		return LSystem.getActivity().getScreenWidth();
	}

	public int getHeight() {
		return LSystem.getActivity().getScreenHeight();
	}

	public int getHalfWidth() {
		return getWidth() / 2;
	}

	public int getHalfHeight() {
		return getHeight() / 2;
	}

	public void addScreen(Screen s) {
		LSystem.getActivity().addScreen(s);
	}

	public void runNextScreen() {
		LSystem.getActivity().runNextScreen();
	}

	public void runPreviousScreen() {
		LSystem.getActivity().runPreviousScreen();
	}
}
