package com.mellario.free.utils;

import java.security.MessageDigest;

/**
 * Merchant sign: MD5 of the parameters followed by the merchant key, lower-case hex.
 */
public final class SignatureUtil {
	public String sign(String key, String content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((content + key).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param namesAndValues names and values in turn
	 * @return name1=value1&name2=value2...
	 */
	public static String joinParams(Object[] namesAndValues) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (i > 0) {
				joined.append('&');
			}
			joined.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
		}
		return joined.toString();
	}
}
