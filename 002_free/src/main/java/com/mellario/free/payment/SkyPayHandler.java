/*
 * Interprets the result string that the SkyPay flow posts under SKY_PAY_WHAT. It splits the string
 * into key/value pairs, then turns msg_code 100 with an SMS or card status into success, a
 * trade-status query, a failure callback or a toast. With a single channel, failures are reported
 * to the caller; with several, some only show a toast or are ignored, so the user can pick another
 * channel. Parse errors are logged and recorded as a data point.
 */
package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.freesky.basic.FsSdkLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

final class SkyPayHandler extends Handler {

	private WeakReference<FreePaymentPlugin> logicRef;
	
	SkyPayHandler(FreePaymentPlugin payment) {
		this.logicRef = new WeakReference<FreePaymentPlugin>(payment);
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			FreePaymentPlugin plugin = logicRef.get();
			String resultStr = (String) msg.obj;
			// Cleared for every message, before the what check.
			PaymentConfig.autoPay = false;
			int channelSize = plugin.channelList.size();
			if (msg.what == PaymentRequestClient.SKY_PAY_WHAT) {
				FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "SkyPayHandler msg: "+ resultStr);
				if (null != resultStr) {
					try {
						Map<String, String> resultMap = new HashMap<String, String>();
						// Splits on both & and =, so "msg_code=100&pay_status=102" yields
						// alternating keys and values; -1 keeps trailing empty values so the pairs
						// stay aligned, and an odd piece count throws into the catch below.
						String[] splits = resultStr.split("&|=", -1);
						for (int i=0;i<splits.length;i+=2) {
							resultMap.put(splits[i], splits[i+1]);
						}
						int msg_code = Integer.parseInt(resultMap.get("msg_code"));
						int errorInfo = 0;
						if (resultMap.containsKey("error_code")) {
							errorInfo = Integer.parseInt(resultMap.get("error_code"));
						}
						// pay_status marks an SMS result; without it, 3rdpay_status holds a card
						// result.
						if (100 == msg_code) {
							int status = 0;
							if (resultMap.containsKey("pay_status")) {
								status = Integer.parseInt(resultMap.get("pay_status"));
								int price = Integer.parseInt(resultMap.get("pay_price"));
								// Success needs status 102 and a positive price, and is reported
								// only for a priced order or a lone channel.
								if (102 == status && price>0) {
									if (PaymentConfig.orderParams.payAmount > 0 || channelSize == 1) {
										plugin.handlePaySuccess();
									}
								} else {
									// Codes 801, 802 and 804 get a mobile-network hint; 0 and 503
									// show no toast.
									if (errorInfo == 801 || errorInfo == 802 || errorInfo == 804) {
										Toast.makeText(plugin.activity, "支付失败！请您使用移动网络（GPRS/3G）后重试。", Toast.LENGTH_LONG).show();
									} else if (errorInfo > 0 && errorInfo != 503) {
										Toast.makeText(plugin.activity, "支付失败！请重试，错误代码："+errorInfo, Toast.LENGTH_LONG).show();
									}
									if (channelSize == 1)
										plugin.notifyPayFailure(11, "错误代码："+errorInfo);
								}
								FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Skypay sms result status: "+status+", price: "+price);
								plugin.sdkBasic.setDataPoint(plugin.activity,
										"freepayment_plugin_v5102", "SkyPaySMSResult",
										status+" "+price, errorInfo+"");
							} else {
								status = Integer.parseInt(resultMap.get("3rdpay_status"));
								FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Skypay card result status: "+status);
								plugin.sdkBasic.setDataPoint(plugin.activity,
										"freepayment_plugin_v5102", "SkyPayCardResult",
										status+"", "");
								// 201 and 203 start a trade-status query, whose reply reaches
								// PaymentLogicHandler, for a priced order or a lone channel; a
								// zero-amount order with several channels just invites another
								// top-up.
								if (201 == status || 203 == status) {
									if (PaymentConfig.orderParams.payAmount > 0 || channelSize == 1) {
										PaymentConfig.dialogManager.setStep(1);
										PaymentConfig.requestClient.queryTradeStatus(PaymentConfig.clientTradeId);
									} else {
										Toast.makeText(plugin.activity, "充值完成！您可以继续充值。", Toast.LENGTH_SHORT).show();
									}
								} else if (200 == status) {
									// Cancel (200) and other card failures are ignored when
									// several channels are offered and no channel was requested,
									// leaving the list open.
									if (channelSize != 1 && PaymentConfig.requestedChannel == -1) {
										return;
									}
									plugin.notifyPayFailure(7, "用户取消支付");
								} else {
									if (channelSize != 1 && PaymentConfig.requestedChannel == -1) {
										return;
									}
									plugin.notifyPayFailure(11, "错误代码："+errorInfo);
								}
							}
						} else {
							FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Skypay error info: "+errorInfo);
							plugin.sdkBasic.setDataPoint(plugin.activity,
									"freepayment_plugin_v5102", "SkyPayErrorInfo",
									errorInfo+"", "");
							if (channelSize == 1)
								plugin.notifyPayFailure(11, "错误代码："+errorInfo);
							else
								Toast.makeText(plugin.activity, "支付失败！代码："+errorInfo, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						String exception = e.getMessage();
						FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Skypay handler exception: "+exception);
						plugin.sdkBasic.setDataPoint(plugin.activity,
								"freepayment_plugin_v5102", "SkyPayPayException",
								exception, resultStr);
					}
				
				} else if (channelSize <= 1) {
					plugin.notifyPayFailure(11, "错误代码：0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
