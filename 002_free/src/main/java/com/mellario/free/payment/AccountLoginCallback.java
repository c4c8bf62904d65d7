package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;

/**
 * The account module's answer to the plugin's sign-in: not signed in (what other than 1), the
 * account is not used.
 */
final class AccountLoginCallback extends Handler {
	private FreePaymentPlugin owner;

	AccountLoginCallback(FreePaymentPlugin plugin, PrefsHelper prefsHelper) {
		this.owner = plugin;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1) {
			PaymentConfig.account = null;
		}
		owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AccountLogin", msg.what + "", "");
	}
}
