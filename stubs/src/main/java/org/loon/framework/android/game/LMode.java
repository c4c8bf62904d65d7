// Stand-in for the LGame engine: how the logical screen is fitted to the view.
package org.loon.framework.android.game;

public enum LMode {
	/** The logical screen is stretched over the whole view. */
	Max
}
