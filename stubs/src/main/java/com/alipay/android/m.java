/* Stand-in for the Alipay SDK's payment call: answers the handler as a user who cancels (what 0),
 * unless a test's call to setNextPaid makes the next payment paid (what = the caller's, with an
 * answer r reads). */
package com.alipay.android;

import android.app.Activity;
import android.os.Handler;

public final class m {
	private static boolean nextPaid;

	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	/** @return whether the payment started. */
	public boolean a(String order, Handler handler, int what, Activity activity) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (paid) {
			// The answer says whether the order carried a sign.
			handler.sendMessage(handler.obtainMessage(what, "signed=" + !order.contains("sign=\"\"") + "&paid=true"));
		} else {
			handler.sendEmptyMessage(0);
		}
		return true;
	}
}
