package com.mellario.free.payment;

import com.mellario.freesky.basic.FsSdkLog;

import java.lang.reflect.Method;

/**
 * Calls a method of the developer's listener by name, by reflection; a listener without that
 * method is left alone.
 */
public final class PayCallbackDispatcher {
	public void dispatch(Object target, String method, Object[] args) {
		try {
			Method callback = target.getClass().getMethod(method,
					FileUtil.getParameterTypes(target.getClass(), method));
			callback.setAccessible(true);
			callback.invoke(target, args);
		} catch (Exception e) {
			FsSdkLog.e(FreePaymentPlugin.LOG_TAG, "Callback " + method + " not made: " + e);
		}
	}
}
