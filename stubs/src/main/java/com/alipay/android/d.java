/* Stand-in for the Alipay SDK's service check: Alipay is always ready here. */
package com.alipay.android;

import android.app.Activity;

public final class d {
	private static final d INSTANCE = new d();

	public static d a() {
		return INSTANCE;
	}

	/** Is Alipay ready on this device? */
	public boolean a(Activity activity) {
		return true;
	}
}
