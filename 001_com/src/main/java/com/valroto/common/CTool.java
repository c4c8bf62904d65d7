package com.valroto.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * Image cache and drawing helpers.
 */
public class CTool {
	private static Map<String, LImage> images = new HashMap<String, LImage>();
	private static Random random = new Random();

	/** Loads an asset image once and keeps it until ClearImg; "/a.png" and "a.png" are one image. */
	public static LImage getImage(String name) {
		String key = name.startsWith("/") ? name.substring(1) : name;
		LImage img = images.get(key);
		if (img == null) {
			img = LImage.createImage(key);
			images.put(key, img);
		}
		return img;
	}

	public static void ClearImg() {
		images.clear();
	}

	public static void draw(LGraphics g, LImage img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public static void draw(LGraphics g, LImage img, int sx, int sy, int sw, int sh, int transform, int x, int y,
			int anchor) {
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	/**
	 * Draws num with digits cut from img, which holds 0 to 9 side by side in ten equal cells. The
	 * anchor places the whole number. The flag is false at every caller and is not read.
	 */
	public static void DrawNum(LGraphics g, LImage img, boolean flag, int num, int x, int y, int anchor) {
		String s = String.valueOf(num);
		int cw = img.getWidth() / 10;
		int ch = img.getHeight();
		int w = cw * s.length();
		if ((anchor & LGraphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & LGraphics.RIGHT) != 0) {
			x -= w;
		}
		int ya = anchor & (LGraphics.TOP | LGraphics.VCENTER | LGraphics.BOTTOM);
		for (int i = 0; i < s.length(); i++) {
			draw(g, img, (s.charAt(i) - '0') * cw, 0, cw, ch, 0, x + i * cw, y, ya);
		}
	}

	/** A random number from min to max, both included. */
	public static int getRandomAbs(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
