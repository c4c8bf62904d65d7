// Stand-in for the LGame engine: the running game activity.
package org.loon.framework.android.game.core;

import org.loon.framework.android.game.LGameAndroid2DActivity;

public class LSystem {
	private static LGameAndroid2DActivity activity;

	public static void setActivity(LGameAndroid2DActivity a) {
		activity = a;
	}

	public static LGameAndroid2DActivity getActivity() {
		return activity;
	}

	/** Ends the game by finishing its activity. */
	public static void exit() {
		activity.finish();
	}
}
