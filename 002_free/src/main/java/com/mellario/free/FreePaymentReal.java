package com.mellario.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.mellario.free.payment.PayCallbackDispatcher;
import com.mellario.free.payment.PayDialogManager;
import com.mellario.free.payment.PayData;
import com.mellario.free.payment.PayListener;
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
	
	private static PayCallbackDispatcher callbackDispatcher = new PayCallbackDispatcher();
	private static FreeSkySdk sdk = FreeSkySdk.getInstance();
	// 调用失败的返回值
	private static final int FAILURE_CODE = -1;
	// 调用结束的返回值
	private static final int ZERO_CODE = 0;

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
		FsSdkLog.cp(TAG, "Execute init, isRunning: "+PaymentConfig.paying);
    	Activity theAct = FsSdkBasic.getActivity();
    	if (null == theAct || PaymentConfig.payStatus != 0) {
    		return FAILURE_CODE;
    	}
    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ExecuteInit", actVer+"", "");
    	File extDir = theAct.getExternalCacheDir();
    	if (extDir == null) {
    		extDir = theAct.getCacheDir();
    	}
    	PaymentConfig.orderId = extDir.getAbsolutePath();
    	initDefaultChannel(theAct);
		
		PayDialogManager dialog = PayDialogManager.getInstance();
	    dialog.setActivity(theAct);
	    PaymentConfig.payRequest = dialog;
	    
		FreePaymentPlugin plugin = FreePaymentPlugin.getInstance();
	    plugin.setActivity(theAct);
	    PaymentConfig.payCallback = plugin;
	    
	    PaymentRequestClient client = PaymentRequestClient.getInstance();
	    client.setActivity(theAct);
	    client.setHandler(plugin.handler);
	    PaymentConfig.hostConfig = client;
	    PaymentConfig.payContext = new PayData(theAct);
	    
	    PaymentConfig.payCallback.fetchInitData();
    	return ZERO_CODE;
	}
	
	/**
	 * 获取本地存储的默认支付方式。
	 * @param paramActivity 绑定的Activity。
	 */
	private static void initDefaultChannel(Activity paramActivity) {
		SharedPreferences localPrefs = PrefsHelper.getPrefs(paramActivity, "PAY_CONFIG", 0);
		PaymentConfig.errorCode = localPrefs.getInt("defaultChannel", -1);
	}

	/**
	 * 获取配置的支付渠道列表。
	 * @param payCallBackInvoker PayCallBackInvoker
	 */
	public final int fetchPayChannels(Object payCallBackInvoker) {
		FsSdkLog.cp(TAG, "Execute fetchPayChannels");
    	sdk.setDataPoint(null, PLUGIN_NAME, "ExecuteFetchPayChannels", "", "");
		if (PaymentConfig.hostConfig == null || payCallBackInvoker == null) {
			return -1;
		}
		// 保存开发商的支付回调对象。
		PaymentConfig.payExtra = payCallBackInvoker;
		PaymentConfig.payCallback.fetchPayChannels();
		return 0;
	}
	
	public final void onConfigurationChanged(Configuration newConfig) {
		if (PaymentConfig.payCallback != null) {
			PaymentConfig.payCallback.onConfigurationChanged();
		}
		FsSdkLog.cp(TAG, "Execute OnConfigurationChanged.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnConfigurationChanged", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onCreate() {
		if (PaymentConfig.payCallback != null) {
			PaymentConfig.payCallback.onCreate();
		}
		FsSdkLog.cp(TAG, "Execute onCreate.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnCreate", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onDestroy() {		
		if (PaymentConfig.payCallback != null) {
			PaymentConfig.payCallback.onDestroy();
		}
		FsSdkLog.cp(TAG, "Execute OnDestroy.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnDestroy", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onPause() {
		if (PaymentConfig.payCallback != null) {
			PaymentConfig.payCallback.onPause();
		}
		FsSdkLog.cp(TAG, "Execute OnPause.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnPause", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	public final void onResume() {
		if (PaymentConfig.payCallback != null) {
			PaymentConfig.payCallback.onResume();
		}
		FsSdkLog.cp(TAG, "Execute OnResume.");
    	sdk.setDataPoint(null, PLUGIN_NAME, "OnResume", PaymentConfig.paying+"", PaymentConfig.payStatus+"");
	}
	
	private static void parseOrderParams(Object paramObj) {
	    PayListener listener = new PayListener();
	    try {
			Class<? extends Object> cls = paramObj.getClass();
			
			listener.orderCode = (String) cls.getField("orderCode").get(paramObj);
			if (listener.orderCode == null) listener.orderCode = "";
			listener.payAmount = cls.getField("payAmount").getLong(paramObj);
			listener.title = (String) cls.getField("title").get(paramObj);
			listener.description = (String) cls.getField("description").get(paramObj);
			try {
				listener.notifyUrl = (String) cls.getField("notifyUrl").get(paramObj);
			} catch (Exception e) {
			}
				
			if (listener.title != null && listener.title.length() > 0)
				listener.title = listener.title.replace(" ", "");
			if (listener.description != null && listener.description.length() > 0)
				listener.description = listener.description.replace(" ", "");
			PaymentConfig.payListener = listener;
		} catch (Exception e) {
		}
	}
	
	/**
	 * 启动计费流程。
	 * @param channelIndex 渠道标识。
	 * @param payParam 计费参数。
	 * @param paramPayCallBackInvoker 支付结果的回调接口类对象。
	 * @return 0：成功；-1：失败。
	 */
	public final int pay(final int channelIndex, Object payParam,
			Object paramPayCallBackInvoker) {
		final Activity theAct = FsSdkBasic.getActivity();
		FsSdkLog.cp(TAG, "Execute pay, channelId: "+channelIndex);
    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ExecuteStartPayment", PaymentConfig.payStatus+"", "");
    	
		if (payParam == null || paramPayCallBackInvoker == null || PaymentConfig.paying) {
			return -1;
		}
		// 保存pay参数。
		PaymentConfig.payResult = payParam;
		// 保存开发商的支付回调对象。
		PaymentConfig.payExtra = paramPayCallBackInvoker;
		PayListener tmpPayListener = new PayListener();
		try {
			Class<? extends Object> paramObjClazz = payParam.getClass();
			
			tmpPayListener.orderCode = (String) paramObjClazz.getField("orderCode").get(payParam);
			if (tmpPayListener.orderCode == null) tmpPayListener.orderCode = "";
			tmpPayListener.payAmount = paramObjClazz.getField("payAmount").getLong(payParam);
			tmpPayListener.title = (String) paramObjClazz.getField("title").get(payParam);
			tmpPayListener.description = (String) paramObjClazz.getField("description").get(payParam);
			try {
				tmpPayListener.notifyUrl = (String) paramObjClazz.getField("notifyUrl").get(payParam);
			} catch (Exception e) {
			}
				
			if (tmpPayListener.title != null && tmpPayListener.title.length() > 0)
				tmpPayListener.title = tmpPayListener.title.replace(" ", "");
			if (tmpPayListener.description != null && tmpPayListener.description.length() > 0)
				tmpPayListener.description = tmpPayListener.description.replace(" ", "");
			PaymentConfig.payListener = tmpPayListener;
		} catch (Exception localException1) {
		}
		if (PaymentConfig.payListener.payAmount < 0
				|| PaymentConfig.payListener.title == null
				|| PaymentConfig.payListener.title.length() == 0 || PaymentConfig.hostConfig == null
				|| channelIndex < -1 ||
				(channelIndex == 0 || channelIndex == 1) && PaymentConfig.payListener.payAmount <= 0) {
			FsSdkLog.cp(TAG, "params init error.");
	    	sdk.setDataPoint(theAct, PLUGIN_NAME, "ParamsInitError", "", "");
			callbackDispatcher.dispatch(paramPayCallBackInvoker,
					"onPayFailure", new Object[] { 9,
							"参数无效，请检查金额和订单标题" });
			return FAILURE_CODE;
		}
		// 获取默认支付方式。
		initDefaultChannel(theAct);
		
		theAct.runOnUiThread(new StartPaymentRunnable(this, channelIndex));
		
	    return ZERO_CODE;
	}

}
