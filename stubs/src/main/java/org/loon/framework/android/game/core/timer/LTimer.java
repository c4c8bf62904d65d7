// Stand-in for the LGame engine: a timer that fires once per delay of frame time.
package org.loon.framework.android.game.core.timer;

public class LTimer {
	private final long delay;
	private long currentTick;

	public LTimer(long delay) {
		this.delay = delay;
	}

	/** Adds the frame's elapsed time; true once a whole delay has passed. */
	public boolean action(LTimerContext context) {
		currentTick += context.timeSinceLastUpdate;
		if (currentTick >= delay) {
			currentTick -= delay;
			return true;
		}
		return false;
	}
}
