/*
 * Turns Alipay outcome messages into plugin callbacks. Every message first dismisses the shared
 * dialog and clears autoPay. The value of what then picks the path: 0 is a user cancel, 1 carries
 * a result string that is parsed with r, and any other value is unknown. Success goes to
 * handlePaySuccess. Failures go to notifyPayFailure, gated in some paths by the channel count and
 * requestedChannel.
 */
package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.freesky.basic.FsSdkLog;

import java.lang.ref.WeakReference;

final class AlipayResultHandler extends Handler {
    /**
     * Held weakly so a pending message does not keep the plugin alive. If the plugin is gone, the
     * dialog is still dismissed, but the first use of owner throws into the outer catch.
     */
    private WeakReference<FreePaymentPlugin> ownerRef;

    AlipayResultHandler(FreePaymentPlugin plugin) {
        this.ownerRef = new WeakReference<>(plugin);
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            FreePaymentPlugin owner = this.ownerRef.get();
            String respData = (String) message.obj;
            PaymentConfig.dialogManager.dismiss();
            PaymentConfig.autoPay = false;
            // With one channel, failure is always reported; with several, only when requestedChannel is
            // not -1.
            int channelCount = owner.channelList.size();
            switch (message.what) {
                case 0:
                    Toast.makeText(owner.activity, "操作已取消", Toast.LENGTH_LONG).show();
                    owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AlipayUserCancel", "", "");
                    // A cancel sends code 7 whatever the channel count, unlike the other failure
                    // paths.
                    owner.notifyPayFailure(7, "");
                    break;
                case 1:
                    com.alipay.android.r alipayRequest;
                    try {
                        alipayRequest = new com.alipay.android.r(respData);
                        // a() of 1 is logged as a failed sign check; unlike the other paths it
                        // ignores requestedChannel.
                        if (alipayRequest.a() == 1) {
                            Toast.makeText(owner.activity, "您的订单信息已被非法篡改", Toast.LENGTH_LONG).show();
                            FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Alipay sign check error.");
                            owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AlipaySignCheckError", "", "");
                            // With two channels, a tampered result is only toasted and recorded.
                            // With exactly one, code 6 is sent.
                            if (channelCount != 1) {
                                break;
                            }
                            owner.notifyPayFailure(6, "订单信息已被篡改");
                            break;
                        }
                        boolean payResult = alipayRequest.b();
                        FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Alipay pay result: " + payResult);
                        owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AlipayPayResult", new StringBuilder().append(payResult).toString(), "");
                        if (payResult) {
                            owner.handlePaySuccess();
                            break;
                        }
                        // For example, with three channels and requestedChannel -1, a false result
                        // is only logged; with requestedChannel 2, code 7 is sent.
                        if (channelCount != 1 && PaymentConfig.requestedChannel == -1) {
                            break;
                        }
                        owner.notifyPayFailure(7, "用户取消支付");
                    } catch (Exception e) {
                        e.printStackTrace();
                        String resultStr = e.getMessage();
                        FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "Alipay handler exception: " + resultStr);
                        owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AlipayPayException", resultStr, respData);
                        if (channelCount == 1 || PaymentConfig.requestedChannel != -1) {
                            owner.notifyPayFailure(11, "支付宝处理异常");
                        }
                    }
                    break;
                default:
                    // The unknown what value is recorded and appended to the failure text.
                    Toast.makeText(owner.activity, "支付宝交易未处理，请重试", Toast.LENGTH_LONG).show();
                    owner.sdkBasic.setDataPoint(owner.activity, "freepayment_plugin_v5102", "AlipayUnknowMsg", new StringBuilder().append(message.what).toString(), "");
                    if (channelCount == 1 || PaymentConfig.requestedChannel != -1) {
                        owner.notifyPayFailure(11, "支付宝处理异常：" + message.what);
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
