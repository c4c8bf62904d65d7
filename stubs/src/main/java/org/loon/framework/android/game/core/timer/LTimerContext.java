// Stand-in for the LGame engine: what a frame hands to Screen.alter.
package org.loon.framework.android.game.core.timer;

public class LTimerContext {
	/** Milliseconds since the previous frame. */
	public long timeSinceLastUpdate;
}
