package com.valroto.lang.sikai;

import android.content.SharedPreferences;

import org.loon.framework.android.game.core.LSystem;

/**
 * Keeps the count of open gates on the device (1 at first).
 */
public class GameRms {
	private static GameRms instance;

	public static GameRms getInstance() {
		if (instance == null) {
			instance = new GameRms();
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		return LSystem.getActivity().getSharedPreferences("GameRms", 0);
	}

	public int getOpenGate() {
		return getPrefs().getInt("openGate", 1);
	}

	/**
	 * Keeps the larger count, so replaying an early gate closes nothing.
	 */
	public void setOpenGate(int openGate) {
		if (openGate > getOpenGate()) {
			getPrefs().edit().putInt("openGate", openGate).commit();
		}
	}
}
