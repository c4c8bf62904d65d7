/* Stand-in for the FreeSky SDK's log: Android's log. */
package com.mellario.freesky.basic;

import android.util.Log;

public final class FsSdkLog {
	public static void cp(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
