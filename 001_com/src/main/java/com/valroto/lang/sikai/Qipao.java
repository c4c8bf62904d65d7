/*
 * Keeps a fixed-size set of drifting sprites for the cover screen as a single shared instance. add
 * fills the list, and each paint draws and moves every sprite, replacing any expired one with a
 * new one so the count stays constant.
 */
package com.valroto.lang.sikai;

import com.valroto.common.CTool;
import com.valroto.common.Config;

import java.util.Vector;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 气泡（雪花，落叶）
 **/
public class Qipao {
	private static Qipao instane = new Qipao();

	public static Qipao getInstane() {
		return instane;
	}

	private Qipao() {
	}

	private int cx, cy;

	private int yeziIndex = 0;

	Vector<Yezi> vYezhi;

	/**
	 * Calling add again clears and refills the list, and a size of 0 leaves it empty.
	 */
	public void add(int size, int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
		if (vYezhi == null) {
			vYezhi = new Vector<Yezi>(size);
		} else {
			vYezhi.removeAllElements();
		}
		for (int i = 0; i < size; i++) {
			vYezhi.addElement(getYezi());
		}
	}

	private Yezi getYezi() {
		// After the pre-increment the counter stays within 1 to 100, and ++yeziIndex % 3 cycles
		// the image ids 1, 2, 0.
		if (yeziIndex == 100) {
			yeziIndex = 0;
		}
		// Each sprite starts at x 320 with a random y within a quarter of the screen height either
		// side of 0. With speed 24 it moves 24 left and 12 down per draw.
		int speed = CTool.getRandomAbs(20, 30);
		return new Yezi(++yeziIndex % 3, 320, CTool.getRandomAbs(-Config.getConfig().getHeight() / 4, Config.getConfig()
				.getHeight() / 4), -speed, speed / 2);
	}

	public void paint(LGraphics g) {
		if (vYezhi == null) {
			return;
		}
		int size = vYezhi.size();
		for (int i = 0; i < size; i++) {
			Yezi yz = vYezhi.elementAt(i);
			yz.draw(g);
			if (yz.isOut()) {
				// The replacement is appended and the loop bound reduced, so the element shifted
				// into slot i is drawn next and the new sprite waits until the next frame.
				vYezhi.removeElement(yz);
				i--;
				size--;
				vYezhi.addElement(getYezi());
			}
		}
	}

	class Yezi {
		int cx = 0;
		int cy = 0;
		int id = 0;
		int movex = 0;
		int movey = 0;
		private int frameIndex = 0;

		Yezi(int id, int cx, int cy, int mx, int my) {
			this.cx = cx;
			this.cy = cy;
			this.id = id;
			movex = mx;
			movey = my;
		}

		void draw(LGraphics g) {
			// The image file is the id plus .png, drawn with its bottom-right corner at the
			// position from before the move.
			LImage img = CTool.getImage(new StringBuilder().append(id).append(".png").toString());
			CTool.draw(g, img, cx, cy, LGraphics.BOTTOM | LGraphics.RIGHT);
			cx += movex;
			cy += movey;
		}

		boolean isOut() {
			// At speed 20 the x limit is passed after 18 draws (320 - 360 = -40), well before
			// frame 60.
			return ++frameIndex > 60 || cx < -20;
		}
	}
}
