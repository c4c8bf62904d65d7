// Stand-in for the LGame engine: an image, wrapping an android Bitmap.
package org.loon.framework.android.game.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class LImage {
	private final Bitmap bitmap;
	private LGraphics graphics;

	private LImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A blank image to draw on. */
	public static LImage createImage(int width, int height) {
		return new LImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** An image from the app's assets; "/a.png" names the asset "a.png". */
	public static LImage createImage(String name) {
		String file = name.startsWith("/") ? name.substring(1) : name;
		try {
			InputStream in = LSystem.getActivity().getAssets().open(file);
			try {
				return new LImage(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("no image " + file, e);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public LGraphics getLGraphics() {
		if (graphics == null) {
			graphics = new LGraphics(new Canvas(bitmap));
		}
		return graphics;
	}
}
