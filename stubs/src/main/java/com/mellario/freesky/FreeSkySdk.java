/* Stand-in for the FreeSky SDK: the payment plugin's host. It keeps the game's activity and app
 * info (FsSdkBasic), logs data points, and hands the lifecycle calls the game makes on it to the
 * payment plugin. */
package com.mellario.freesky;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.mellario.free.FreePaymentReal;
import com.mellario.freesky.basic.FsSdkBasic;

public final class FreeSkySdk {
	private static final FreeSkySdk INSTANCE = new FreeSkySdk();
	private FreePaymentReal payment;

	public static FreeSkySdk getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity) {
		FsSdkBasic.getInstance().setActivity(activity);
		if (payment == null) {
			payment = new FreePaymentReal();
		}
	}

	public void onCreate(Activity activity) {
		FsSdkBasic.getInstance().setActivity(activity);
		payment.onCreate();
	}

	public void onPause(Activity activity) {
		payment.onPause();
	}

	public void onResume(Activity activity) {
		FsSdkBasic.getInstance().setActivity(activity);
		payment.onResume();
	}

	public void onDestroy() {
		payment.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		payment.onConfigurationChanged(newConfig);
	}

	public void doActiveReport() {
		setDataPoint(FsSdkBasic.getActivity(), "freesky", "ActiveReport", "", "");
	}

	/** No update source here: it only logs the check. */
	public void doCheckUpdate() {
		setDataPoint(FsSdkBasic.getActivity(), "freesky", "CheckUpdate", "", "");
	}

	public void setDataPoint(Context context, String plugin, String event, String value1, String value2) {
		FsSdkBasic.getInstance().setDataPoint(context, plugin, event, value1, value2);
	}
}
