package com.valroto.common;

import java.util.ArrayList;
import java.util.List;

import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * Text laid out in a w x h box: lines broken by measured width (and at '\n'), shown a page (as
 * many lines as fit the height) at a time.
 */
public class StringLayout {
	private int fontColor = 0;
	private LFont font;
	private int x, y;
	private int lineHeight;
	private int pageLines;
	private int page;
	private List<String> lines = new ArrayList<String>();

	public void setFontColor(int color) {
		fontColor = color;
	}

	/** lineGap: extra pixels between lines. */
	public void init(String text, LFont font, int x, int y, int w, int h, int lineGap) {
		this.font = font;
		this.x = x;
		this.y = y;
		lineHeight = font.getHeight() + lineGap;
		pageLines = Math.max(1, h / lineHeight);
		page = 0;
		lines.clear();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.add(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > w) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
	}

	public void changePos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean hasNext() {
		return (page + 1) * pageLines < lines.size();
	}

	public void next() {
		page++;
	}

	public void draw(LGraphics g) {
		g.setColor(fontColor);
		g.setFont(font);
		int end = Math.min(lines.size(), (page + 1) * pageLines);
		for (int i = page * pageLines; i < end; i++) {
			g.drawString(lines.get(i), x, y + (i - page * pageLines) * lineHeight, LGraphics.TOP | LGraphics.LEFT);
		}
	}
}
