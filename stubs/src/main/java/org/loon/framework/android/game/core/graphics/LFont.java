// Stand-in for the LGame engine: a text font of a pixel size; widths are measured with an android
// Paint, a line is size * 5 / 4 high.
package org.loon.framework.android.game.core.graphics;

import android.graphics.Paint;

public class LFont {
	private static LFont defaultFont;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private LFont(int size) {
		paint.setTextSize(size);
	}

	public static LFont getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new LFont(16);
		}
		return defaultFont;
	}

	public int getSize() {
		return (int) paint.getTextSize();
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	public int getHeight() {
		return getSize() * 5 / 4;
	}
}
