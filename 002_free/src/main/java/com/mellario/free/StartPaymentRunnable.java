package com.mellario.free;

import com.mellario.free.payment.PaymentConfig;

/**
 * Starts the pay logic on the UI thread.
 */
final class StartPaymentRunnable implements Runnable {
	private final int channelIndex;

	StartPaymentRunnable(FreePaymentReal owner, int channelIndex) {
		this.channelIndex = channelIndex;
	}

	@Override
	public void run() {
		PaymentConfig.plugin.startPay(channelIndex);
	}
}
