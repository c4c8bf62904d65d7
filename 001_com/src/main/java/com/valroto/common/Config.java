package com.valroto.common;

import com.valroto.lang.sikai.GuideScreen;

import org.loon.framework.android.game.core.graphics.LFont;

/**
 * The game's settings: about text, screen size and default font.
 */
public class Config {
	private static Config config = new Config();

	/** The title screen, for code that must return to it. */
	public static GuideScreen guide = null;

	private String aboutInfo = "";
	private int width = 0;
	private int height = 0;
	private LFont defaultFont = LFont.getDefaultFont();

	public static Config getConfig() {
		return config;
	}

	public String getAboutInfo() {
		return aboutInfo;
	}

	public void setAboutInfo(String aboutInfo) {
		this.aboutInfo = aboutInfo;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public LFont getDefaultFont() {
		return defaultFont;
	}
}
