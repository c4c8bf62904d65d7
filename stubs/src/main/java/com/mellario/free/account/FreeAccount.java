/* Stand-in for the account module: every sign-in answers the callback handler with what 0 (not
 * signed in). */
package com.mellario.free.account;

import android.app.Activity;
import android.os.Handler;

public final class FreeAccount {
	private final Handler callback;

	/** Creating the account starts a sign-in. */
	public FreeAccount(Activity activity, Handler callback) {
		this.callback = callback;
		login(0);
	}

	public void login(int mode) {
		callback.sendEmptyMessage(0);
	}
}
