/* Stand-in for the FreeSky SDK's core: the host's activity, the app's info and the develop flag
 * (the Java system property "freesky.develop", off unless set). */
package com.mellario.freesky.basic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class FsSdkBasic {
	private static final FsSdkBasic INSTANCE = new FsSdkBasic();
	private static Activity activity;
	private final AppInfo appInfo = new AppInfo();

	public static final class AppInfo {
		public String mPackName;
		public String mAppName;
		public String mAppVer;
		public int mAppId;
		public int mSubAppId;
		public String mChannelId = "0";
	}

	public static FsSdkBasic getInstance() {
		return INSTANCE;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static boolean isDevelop() {
		return Boolean.getBoolean("freesky.develop");
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setActivity(Activity act) {
		activity = act;
		appInfo.mPackName = act.getPackageName();
		appInfo.mAppName = act.getApplicationInfo().loadLabel(act.getPackageManager()).toString();
		try {
			appInfo.mAppVer = act.getPackageManager().getPackageInfo(appInfo.mPackName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appInfo.mAppVer = "";
		}
	}

	public void setDataPoint(Context context, String plugin, String event, String value1, String value2) {
		FsSdkLog.cp(plugin, event + " [" + value1 + "] [" + value2 + "]");
	}
}
