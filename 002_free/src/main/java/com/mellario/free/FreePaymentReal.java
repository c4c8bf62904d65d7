/*
 * Exposes the payment plugin's public entry points. init binds the shared PaymentConfig statics to
 * the current activity, a dialog manager, the plugin and the request client, then asks the plugin
 * for its init data. fetchPayChannels and pay store the caller's callback object in PaymentConfig
 * and hand off to the plugin; pay first reads the order fields by reflection and validates them.
 * The lifecycle methods forward to PaymentConfig.plugin once it exists and record a data point.
 * init must run first, because fetchPayChannels and pay return -1 while
 * PaymentConfig.requestClient is still null.
 */
package com.mellario.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.mellario.free.payment.OrderParams;
import com.mellario.free.payment.PayCallbackDispatcher;
import com.mellario.free.payment.PayDialogManager;
import com.mellario.free.payment.PayData;
import com.mellario.free.payment.PaymentConfig;
import com.mellario.free.payment.PaymentRequestClient;
import com.mellario.free.payment.PrefsHelper;
import com.mellario.free.payment.FreePaymentPlugin;
import com.mellario.freesky.FreeSkySdk;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.basic.FsSdkLog;

import java.io.File;

public final class FreePaymentReal{
	
	private static final String TAG = FreePaymentReal.class.getName();
	
	/**
	 * Shared dispatcher that invokes a named method on the caller's callback object; here it
	 * delivers onPayFailure with code 9 when pay rejects its parameters.
	 */
	private static PayCallbackDispatcher callbackDispatcher = new PayCallbackDispatcher();
	private static FreeSkySdk sdk = FreeSkySdk.getInstance();
	// 调用失败的返回值
	private static final int FAILURE_CODE = -1;
	// 调用结束的返回值
	private static final int ZERO_CODE = 0;

	/**
	 * Plugin name sent with every data point this class records.
	 */
	private static final String PLUGIN_NAME = "freepayment_plugin_v5102";

	/**
	 * 构造函数。
	 */
	public FreePaymentReal() {
	}
	

	/**
	 * 初始化计费控制逻辑对象。
	 * @return 错误代码。0：成功；-1：失败。
	 */
	public static int init(final float actVer) {
		// Refuses with -1 once payStatus has left 0, so a repeated init keeps the existing wiring;
		// a failed init reply resets payStatus to 0, which makes init callable again.
		FsSdkLog.cp(TAG, "Execute init, isRunning: "+PaymentConfig.paying);
    	Activity theAct = FsSdkBasic.getActivity();
    	if (null == theAct || PaymentConfig.payStatus != 0) {
    		return FAILURE_CODE;
    	}
    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ExecuteInit", actVer+"", "");
    	// Prefers external cache storage and falls back to internal cache when that returns null;
    	// the chosen path becomes PaymentConfig.cacheDir, where downloadImage writes channel
    	// icons.
    	File extDir = theAct.getExternalCacheDir();
    	if (extDir == null) {
    		extDir = theAct.getCacheDir();
    	}
    	PaymentConfig.cacheDir = extDir.getAbsolutePath();
    	initDefaultChannel(theAct);
		
		// Each helper is a singleton bound to this activity and also published through
		// PaymentConfig, where the handlers and the request client later read it.
		PayDialogManager dialog = PayDialogManager.getInstance();
	    dialog.setActivity(theAct);
	    PaymentConfig.dialogManager = dialog;
	    
		FreePaymentPlugin plugin = FreePaymentPlugin.getInstance();
	    plugin.setActivity(theAct);
	    PaymentConfig.plugin = plugin;
	    
	    PaymentRequestClient client = PaymentRequestClient.getInstance();
	    client.setActivity(theAct);
	    // The request client reports back through the plugin's handler, so this link must exist
	    // before fetchInitData starts any request.
	    client.setHandler(plugin.handler);
	    PaymentConfig.requestClient = client;
	    PaymentConfig.payContext = new PayData(theAct);
	    
	    // Runs only after every PaymentConfig field above is set, since the requests it triggers
	    // read payContext and the helpers.
	    PaymentConfig.plugin.fetchInitData();
    	return ZERO_CODE;
	}
	
	/**
	 * 获取本地存储的默认支付方式。
	 * @param activity 绑定的Activity。
	 */
	private static void initDefaultChannel(Activity activity) {
		SharedPreferences prefs = PrefsHelper.getPrefs(activity, "PAY_CONFIG", 0);
		// -1 means no default channel has been stored yet.
		PaymentConfig.defaultChannel = prefs.getInt("defaultChannel", -1);
	}

	/**
	 * 获取配置的支付渠道列表。
	 * @param payCallbackInvoker 支付结果的回调接口类对象。
	 */
	public final int fetchPayChannels(Object payCallbackInvoker) {
		FsSdkLog.cp(TAG, "Execute fetchPayChannels");
    	sdk.setDataPoint(null, PLUGIN_NAME, "ExecuteFetchPayChannels", "", "");
		// Returns -1 before init or without a callback object; otherwise the list arrives later as
		// onFetchPayChannelSuccess or onFetchPayChannelFailure on that object.
		if (PaymentConfig.requestClient == null || payCallbackInvoker == null) {
			return FAILURE_CODE;
		}
		// 保存开发商的支付回调对象。
		PaymentConfig.payCallbackInvoker = payCallbackInvoker;
		PaymentConfig.plugin.fetchPayChannels();
		return ZERO_CODE;
	}
	
	/**
	 * Forwards only after init has created the plugin, then logs the paying flag and payStatus so
	 * lifecycle events can be matched to payment state; the other lifecycle methods follow the
	 * same pattern.
	 */
	public final void onConfigurationChanged(Configuration newConfig) {
		if (PaymentConfig.plugin != null) {
			PaymentConfig.plugin.onConfigurationChanged();
		}
		FsSdkLog.cp(TAG, "Execute OnConfigurationChanged.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnConfigurationChanged", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onCreate() {
		if (PaymentConfig.plugin != null) {
			PaymentConfig.plugin.onCreate();
		}
		FsSdkLog.cp(TAG, "Execute onCreate.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnCreate", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onDestroy() {		
		if (PaymentConfig.plugin != null) {
			PaymentConfig.plugin.onDestroy();
		}
		FsSdkLog.cp(TAG, "Execute OnDestroy.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnDestroy", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onPause() {
		if (PaymentConfig.plugin != null) {
			PaymentConfig.plugin.onPause();
		}
		FsSdkLog.cp(TAG, "Execute OnPause.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnPause", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onResume() {
		if (PaymentConfig.plugin != null) {
			PaymentConfig.plugin.onResume();
		}
		FsSdkLog.cp(TAG, "Execute OnResume.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnResume", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	private static void parseOrderParams(Object payParam) {
	    OrderParams params = new OrderParams();
	    try {
			Class<? extends Object> cls = payParam.getClass();
			
			params.orderCode = (String) cls.getField("orderCode").get(payParam);
			if (params.orderCode == null) params.orderCode = "";
			params.payAmount = cls.getField("payAmount").getLong(payParam);
			params.title = (String) cls.getField("title").get(payParam);
			params.description = (String) cls.getField("description").get(payParam);
			try {
				params.notifyUrl = (String) cls.getField("notifyUrl").get(payParam);
			} catch (Exception e) {
			}
				
			if (params.title != null && params.title.length() > 0)
				params.title = params.title.replace(" ", "");
			if (params.description != null && params.description.length() > 0)
				params.description = params.description.replace(" ", "");
			PaymentConfig.orderParams = params;
		} catch (Exception e) {
		}
	}
	
	/**
	 * 启动计费流程。
	 * @param channelIndex 渠道标识。
	 * @param payParam 计费参数。
	 * @param payCallbackInvoker 支付结果的回调接口类对象。
	 * @return 0：成功；-1：失败。
	 */
	public final int pay(final int channelIndex, Object payParam,
			Object payCallbackInvoker) {
		final Activity theAct = FsSdkBasic.getActivity();
		FsSdkLog.cp(TAG, "Execute pay, channelId: "+channelIndex);
    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ExecuteStartPayment", PaymentConfig.payStatus+"", "");
    	
		// A second pay while paying is true, or a null argument, returns -1 without any callback.
		if (payParam == null || payCallbackInvoker == null || PaymentConfig.paying) {
			return FAILURE_CODE;
		}
		// 保存pay参数。
		PaymentConfig.payParam = payParam;
		// 保存开发商的支付回调对象。
		PaymentConfig.payCallbackInvoker = payCallbackInvoker;
		OrderParams orderParams = new OrderParams();
		// Reads the order by public field name, so any object with orderCode, payAmount, title and
		// description fields works, and a missing notifyUrl is ignored. A null orderCode becomes
		// empty, and spaces are stripped, e.g. title "Gold Pack" becomes "GoldPack".
		try {
			Class<? extends Object> cls = payParam.getClass();
			
			orderParams.orderCode = (String) cls.getField("orderCode").get(payParam);
			if (orderParams.orderCode == null) orderParams.orderCode = "";
			orderParams.payAmount = cls.getField("payAmount").getLong(payParam);
			orderParams.title = (String) cls.getField("title").get(payParam);
			orderParams.description = (String) cls.getField("description").get(payParam);
			try {
				orderParams.notifyUrl = (String) cls.getField("notifyUrl").get(payParam);
			} catch (Exception e) {
			}
				
			if (orderParams.title != null && orderParams.title.length() > 0)
				orderParams.title = orderParams.title.replace(" ", "");
			if (orderParams.description != null && orderParams.description.length() > 0)
				orderParams.description = orderParams.description.replace(" ", "");
			PaymentConfig.orderParams = orderParams;
		} catch (Exception e) {
		}
		// Fails with callback code 9 for a negative amount, an empty title, no request client, a
		// channel below -1, or an amount of 0 on channel 0 or 1. For example, channel 2 with
		// amount 0 passes, while channel 1 with amount 0 fails.
		if (PaymentConfig.orderParams.payAmount < 0
				|| PaymentConfig.orderParams.title == null
				|| PaymentConfig.orderParams.title.length() == 0 || PaymentConfig.requestClient == null
				|| channelIndex < -1 ||
				(channelIndex == 0 || channelIndex == 1) && PaymentConfig.orderParams.payAmount <= 0) {
			FsSdkLog.cp(TAG, "params init error.");
	    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ParamsInitError", "", "");
			callbackDispatcher.dispatch(payCallbackInvoker,
					"onPayFailure", new Object[] { 9,
							"参数无效，请检查金额和订单标题" });
			return FAILURE_CODE;
		}
		// 获取默认支付方式。
		initDefaultChannel(theAct);
		
		// Payment starts on the UI thread; pay returns 0 at once, and the result comes later
		// through the callback object.
		theAct.runOnUiThread(new StartPaymentRunnable(this, channelIndex));
		
	    return ZERO_CODE;
	}

}
