package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;

/**
 * The account module's answer before a payment: the payment goes on, without the account when not
 * signed in (what other than 1).
 */
final class AccountRetryCallback extends Handler {
	private FreePaymentPlugin owner;

	AccountRetryCallback(FreePaymentPlugin plugin) {
		this.owner = plugin;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1) {
			PaymentConfig.account = null;
		}
		owner.startPayment();
	}
}
