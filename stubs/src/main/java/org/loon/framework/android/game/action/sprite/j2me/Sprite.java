// Stand-in for the LGame engine: a J2ME Sprite, frames of frameW x frameH cut row by row from
// one image, shown through a frame sequence.
package org.loon.framework.android.game.action.sprite.j2me;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Sprite {
	private final LImage image;
	private final int frameW, frameH;
	private int[] sequence;
	private int frame;
	private int x, y;

	public Sprite(LImage image, int frameW, int frameH) {
		this.image = image;
		this.frameW = frameW;
		this.frameH = frameH;
		sequence = new int[(image.getWidth() / frameW) * (image.getHeight() / frameH)];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}
	}

	/** Sets the sequence and goes to its first entry. */
	public void setFrameSequence(int[] sequence) {
		this.sequence = sequence.clone();
		frame = 0;
	}

	public int getFrameSequenceLength() {
		return sequence.length;
	}

	/** Goes to entry index of the sequence. */
	public void setFrame(int index) {
		frame = index;
	}

	public int getFrame() {
		return frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % sequence.length;
	}

	public void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		return frameH;
	}

	/** Draws the current frame with its top-left corner at the sprite's position. */
	public void paint(LGraphics g) {
		int f = sequence[frame];
		int cols = image.getWidth() / frameW;
		g.drawRegion(image, (f % cols) * frameW, (f / cols) * frameH, frameW, frameH, 0, x, y, 0);
	}
}
