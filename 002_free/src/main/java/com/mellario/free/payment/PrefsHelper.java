/*
 * Carries the owning plugin for helpers that need it and opens a named SharedPreferences file with
 * the given mode.
 */
package com.mellario.free.payment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin's saved settings.
 */
public final class PrefsHelper {
	final FreePaymentPlugin plugin;

	PrefsHelper(FreePaymentPlugin plugin) {
		this.plugin = plugin;
	}

	public static SharedPreferences getPrefs(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}
}
