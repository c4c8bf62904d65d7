package com.mellario.free;

/**
 * The result of a payment.
 */
public interface OnPayListener {
	void onPaySuccess(PayOrder payOrder);

	void onPayFailure(int code, String message);
}
