// Stand-in for the LGame engine: a clickable picture placed on a Screen.
package org.loon.framework.android.game.core.graphics.component;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class LPaper {
	private final LImage image;
	private int x, y;

	public LPaper(String image) {
		this.image = LImage.createImage(image);
	}

	/** Draws the paper's picture, then paint over it; (0, 0) is the paper's top-left corner. */
	public void createUI(LGraphics g) {
		g.drawImage(image, 0, 0, 0);
		paint(g);
	}

	/** What the paper draws over its picture. */
	public void paint(LGraphics g) {
	}

	public void downClick() {
	}

	public void upClick() {
	}

	public void setLocation(double x, double y) {
		this.x = (int) x;
		this.y = (int) y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + getWidth() && py < y + getHeight();
	}
}
