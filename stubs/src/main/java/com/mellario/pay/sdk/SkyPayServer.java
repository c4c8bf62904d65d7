/* Stand-in for the SkyPay SDK: takes an order string (k=v&k=v with payMethod "sms" or "3rd" and
 * price) and answers the handler (what 1000) with a k=v&k=v result: unpaid, unless a test's call
 * to setNextPaid makes the next payment paid. */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class SkyPayServer {
	private static final SkyPayServer INSTANCE = new SkyPayServer();
	private static boolean nextPaid;
	private Handler handler;

	public static SkyPayServer getInstance() {
		return INSTANCE;
	}

	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	public void init(Handler resultHandler) {
		handler = resultHandler;
	}

	/** @return 0 when the payment started, -1 when not. */
	public int startActivityAndPay(Activity activity, String order) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : order.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				params.put(pair.substring(0, at), pair.substring(at + 1));
			}
		}
		String method = params.get("payMethod");
		if (handler == null || params.get("price") == null || !"sms".equals(method) && !"3rd".equals(method)) {
			return -1;
		}
		boolean paid = nextPaid;
		nextPaid = false;
		String result = "sms".equals(method)
				? "msg_code=100&pay_status=" + (paid ? 102 : 101) + "&pay_price=" + params.get("price") + (paid ? "" : "&error_code=1")
				: "msg_code=100&3rdpay_status=" + (paid ? 201 : 200);
		handler.sendMessage(handler.obtainMessage(1000, result));
		return 0;
	}
}
