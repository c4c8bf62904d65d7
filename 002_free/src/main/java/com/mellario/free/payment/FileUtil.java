package com.mellario.free.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Files, network state, text and image helpers of the plugin.
 */
final class FileUtil {

	static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** Is a data connection up? */
	static boolean isMobileNetOpen(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** Switches mobile data on or off; false when the system does not let this app. */
	static boolean openMobileNet(Context context, boolean on) {
		try {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Is there a network (perhaps still connecting)? */
	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	/** The parameter types of the class's public method of that name, or null. */
	static Class<?>[] getParameterTypes(Class<?> cls, String name) {
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name)) {
				return method.getParameterTypes();
			}
		}
		return null;
	}

	static void onAccountModuleMissing(PrefsHelper prefsHelper) {
		prefsHelper.plugin.sdkBasic.setDataPoint(prefsHelper.plugin.activity,
				"freepayment_plugin_v5102", "AccountModuleMissing", "", "");
	}

	/** Fen to yuan, e.g. 400 to "4.00". */
	static String formatPrice(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/**
	 * @param downloaded true: a channel icon downloaded into the cache dir; false: one packed with
	 *            the plugin
	 */
	static Bitmap loadImage(Context context, String name, boolean downloaded) {
		if (downloaded) {
			return BitmapFactory.decodeFile(PaymentConfig.cacheDir + "/" + name);
		}
		InputStream in = FileUtil.class.getResourceAsStream("/com/mellario/free/payment/" + name);
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/** The body of a request: base64 of its UTF-8 bytes. */
	static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
