package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;

/**
 * The account module's answer to a card channel chosen: signed in (what 1), the card pays.
 */
final class AccountCallback extends Handler {
	private ChannelItemClickListener owner;

	AccountCallback(ChannelItemClickListener listener) {
		this.owner = listener;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.paymentLogic.doPay();
		}
	}
}
