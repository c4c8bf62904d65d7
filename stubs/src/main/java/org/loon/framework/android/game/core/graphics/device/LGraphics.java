// Stand-in for the LGame engine: J2ME-style drawing on an android Canvas. Anchors are J2ME's;
// 0 is top-left.
package org.loon.framework.android.game.core.graphics.device;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.LImage;

/**
 * Draws J2ME-style onto the wrapped Canvas, turning each anchor into a top-left corner through
 * left and top.
 */
public class LGraphics {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32;

	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LFont font = LFont.getDefaultFont();

	public LGraphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setColor(0xff000000);
	}

	private static int left(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		return (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - h : y;
	}

	/** An RGB colour, drawn opaque. */
	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public void setFont(LFont font) {
		this.font = font;
	}

	public void translate(int x, int y) {
		canvas.translate(x, y);
	}

	public void clear(int argb) {
		canvas.drawColor(argb);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcW / 2f, arcH / 2f, paint);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcW / 2f, arcH / 2f, paint);
	}

	public void drawImage(LImage img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** Draws the part (sx, sy, sw, sh) of img; the callers pass only transform 0 (as it is). */
	public void drawRegion(LImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		int l = left(x, sw, anchor);
		int t = top(y, sh, anchor);
		// The transform argument is ignored in this stub, so regions always draw unrotated, unlike
		// J2ME's drawRegion, which applies it.
		canvas.drawBitmap(img.getBitmap(), new Rect(sx, sy, sx + sw, sy + sh), new Rect(l, t, l + sw, t + sh), null);
	}

	public void drawString(String s, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(font.getSize());
		canvas.drawText(s, left(x, font.stringWidth(s), anchor), top(y, font.getHeight(), anchor) + font.getSize(), paint);
	}
}
