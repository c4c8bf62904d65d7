package com.mellario.free.payment;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.mellario.freesky.basic.FsSdkBasic;

/**
 * Who asks: the device and the app, sent with every request.
 */
public final class PayData {
	/** The device id. */
	String mid;
	/** Prefix of the order numbers this device makes. */
	String clientId;
	FsSdkBasic.AppInfo appInfo;
	final Session session = new Session();

	static final class Session {
		int appId;
		String mAppName;
		String platform;
		String build;
	}

	public PayData(Context context) {
		mid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		clientId = mid;
		appInfo = FsSdkBasic.getInstance().getAppInfo();
		session.appId = appInfo.mAppId;
		session.mAppName = appInfo.mAppName;
		session.platform = Build.MODEL;
		session.build = String.valueOf(Build.VERSION.SDK_INT);
	}
}
