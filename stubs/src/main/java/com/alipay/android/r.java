/* Stand-in for the Alipay SDK's answer reader: reads m's k=v&k=v answer. */
package com.alipay.android;

import java.util.HashMap;
import java.util.Map;

public final class r {
	private final Map<String, String> values = new HashMap<String, String>();

	public r(String answer) {
		for (String pair : answer.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(kv[0], kv[1]);
		}
	}

	/** @return 1 when the answer's sign check failed, else 0. */
	public int a() {
		return "true".equals(values.get("signed")) ? 0 : 1;
	}

	/** @return whether the order was paid. */
	public boolean b() {
		return "true".equals(values.get("paid"));
	}
}
