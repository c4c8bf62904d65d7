/*
 * Handles the messages posted back to the plugin by requests and icon downloads, moving payStatus
 * forward and turning server results into callbacks, dialogs or retries. Messages are acted on
 * only while payStatus is not 0, a payment is running, or arg1 is 2. what 1 carries successful
 * replies, what 2 errors and what 5 a finished icon download. arg1 is compared against the request
 * type values used by PaymentRequestClient (2 init, 4 balance pay, 6 client notify, 8 trade
 * status), and arg2 holds a result code. Any exception is logged rather than thrown.
 */
package com.mellario.free.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.free.PayChannel;
import com.mellario.freesky.basic.FsSdkLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * 计费插件数据处理handler。
 */
final class PaymentLogicHandler extends Handler {

    /**
     * Weak, so a pending message does not keep the plugin alive; a cleared reference leaves plugin
     * null, and the resulting exception is caught at the end.
     */
    private WeakReference<FreePaymentPlugin> logicRef;

    PaymentLogicHandler(FreePaymentPlugin payment) {
        this.logicRef = new WeakReference<FreePaymentPlugin>(payment);
    }

    @Override
    public final void handleMessage(Message params) {
        try {
            // The arg1 == 2 case lets init replies through even while payStatus is 0 and nothing
            // is being paid.
            if (PaymentConfig.payStatus != 0 || PaymentConfig.paying || params.arg1 == 2) {
                if (params.what != 5) { // an icon downloaded answers no request that a dialog waits on
                    PaymentConfig.dialogManager.dismiss();
                }
                FreePaymentPlugin plugin = logicRef.get();
                FsSdkLog.cp(FreePaymentPlugin.LOG_TAG, "logic handle msg: " + params.what + ", arg1:" + params.arg1 + ", arg2:" + params.arg2);
                plugin.sdkBasic.setDataPoint(plugin.activity,
                        "freepayment_plugin_v5102", "PaymentLogicHandler",
                        params.what+"", params.arg1+" "+params.arg2);
                switch (params.what) {
                    case 1:
                        switch (params.arg1) {
                            case 2:
                                // The first init reply (payStatus 1) marks init done by setting 2,
                                // starts any payment queued by pay, and rebuilds
                                // PaymentConfig.channels; a later init reply only calls
                                // startPayment.
                                if (PaymentConfig.payStatus == 1) {
                                    PaymentConfig.payStatus = 2;
                                    // With no pending payment this stays true so the channel list
                                    // still loads; with one pending, a false result from
                                    // startPayment skips loading the list.
                                    boolean paying = true;
                                    if (PaymentConfig.paying) {
                                        paying = plugin.startPayment();
                                    }
                                    if (paying) {
                                        plugin.channelList = FreePaymentPlugin.loadPayChannels();
                                        if (plugin.channelList != null) {
                                            // 支付渠道列表。
                                            int length = plugin.channelList.size();
                                            if (length > 0) {
                                                PaymentConfig.channels = new PayChannel[length];
                                                Iterator<Map<String, Object>> items = plugin.channelList.iterator();
                                                for (int i = 0; items.hasNext(); i++) {
                                                    Map<String, Object> item = items.next();
                                                    PayChannel channel = new PayChannel();
                                                    String img = (String) item.get("img");
                                                    try {
                                                        // The two built-in channels use bundled icons with
                                                        // fixed ids 0 and 1; any other img must be a numeric
                                                        // id with a remote icon URL. A non-numeric img
                                                        // throws, is printed, and leaves that slot of
                                                        // channels null.
                                                        if ("p_icon_sms".equals(img)) {
                                                        	channel.id = 0;
                                                        	channel.icon = "/com/mellario/free/payment/p_icon_sms.jpg";
                                                        } else if ("p_icon_alipay".equals(img)) {
                                                        	channel.id = 1;
                                                        	channel.icon = "/com/mellario/free/payment/p_icon_alipay.jpg";
                                                        } else {
                                                        	channel.id = Integer.valueOf(img);
                                                        	channel.icon = (String) item.get("imgUrl");
                                                        }
                                                        channel.name = (String) item.get("title");
                                                        PaymentConfig.channels[i] = channel;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // The success callback fires only while
                                                // channelsRequested is set, and the flag is cleared
                                                // first so one request is answered once.
                                                if (PaymentConfig.channelsRequested) {
                                                	PaymentConfig.channelsRequested = false;
                                                    plugin.callbackDispatcher.dispatch(PaymentConfig.payCallbackInvoker,
                                                            "onFetchPayChannelSuccess", new Object[] { PaymentConfig.channels });
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    plugin.startPayment();
                                }
                                break;
                            // Balance payment accepted.
                            case 4:
                                plugin.handlePaySuccess();
                                break;
                            // Trade-status replies. arg2 8 adds the surplus to the balance and
                            // moves the dialog to step 2. arg2 9 finishes the payment. arg2 7 does
                            // both: e.g. balance 0 plus surplus 150 gives 150, so the user is told
                            // the remainder was stored, while a sum of 0 shows no toast.
                            case 8:
                                switch (params.arg2) {
                                    case 8:
                                        PaymentConfig.balance = PaymentConfig.balance + PaymentConfig.surplus;
                                        PaymentConfig.dialogManager.setStep(2);
                                        break;
                                    case 9:
                                        plugin.handlePaySuccess();
                                        break;
                                    case 7:
                                        long balance = PaymentConfig.balance + PaymentConfig.surplus;
                                        PaymentConfig.balance = balance;
                                        plugin.handlePaySuccess();
                                        if (balance > 0) {
                                        	Toast.makeText(plugin.activity, "已将剩余的"+FileUtil.formatPrice(balance)+"元存入您的冒泡账户（"+PaymentConfig.accountName+"）", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (params.arg2) {
                            // Codes 3 and 4 share the retry handling below; only 4 is also
                            // recorded as NetworkRespDataError.
                            case 3:
                            case 4:
                                if (params.arg2 == 4) {
                                    plugin.sdkBasic.setDataPoint(plugin.activity,
                                            "freepayment_plugin_v5102", "NetworkRespDataError",
                                            params.arg1 + "", "");
                                }
                                switch (params.arg1) {
                                    // default is listed first but still matches only the request
                                    // types without their own case; it offers a retry, and the
                                    // cancel listener gets the plugin and arg2.
                                    default:
                                        // 网络异常，询问用户是否重试。
                                        PaymentConfig.dialogManager.showConfirmDialog("网络异常，是否重试？", "是",
                                                new RetryConfirmListener(this), "否",
                                                new RetryCancelListener(this, plugin, params.arg2));
                                        break;
                                    // A failed init resets payStatus to 0 so init can be called
                                    // again, and reports code 3 to a pending channel request and
                                    // as a payment failure.
                                    case 2:
                                        PaymentConfig.payStatus = 0;
                                        if (PaymentConfig.channelsRequested) {
                                            plugin.callbackDispatcher.dispatch(PaymentConfig.payCallbackInvoker, "onFetchPayChannelFailure", new Object[] { 3, "无法连接服务" });
                                        }
                                        plugin.notifyPayFailure(3, "无法连接服务");
                                        break;
                                    // A failed client notify is dropped with no dialog or
                                    // callback.
                                    case 6:
                                        break;
                                }
                                break;
                            case 8:
                                // 手机未授权
                                PaymentConfig.payStatus = 2;
                                plugin.notifyPayFailure(8, "手机未授权");
                                break;
                            // Other server codes: an init or trade-status failure reports code 11
                            // with arg2 appended to the message. A balance-pay failure reopens
                            // channel selection when the caller asked for no specific channel
                            // (-1), and otherwise calls startPayment again.
                            default:
                                switch (params.arg1) {
                                    default:
                                        break;
                                    case 2:
                                        plugin.notifyPayFailure(11, "错误代码：" + params.arg2);
                                        break;
                                    case 4:
                                        if (PaymentConfig.requestedChannel == -1) {
                                            plugin.selectChannel();
                                        } else {
                                            plugin.startPayment();
                                        }
                                        break;
                                    case 8:
                                        plugin.notifyPayFailure(11, "错误代码：" + params.arg2);
                                        break;
                                }
                                break;
                        }
                        break;
                    // An icon has been saved to the cache: refresh the channel list view and call
                    // preloadChannelImages again.
                    case 5:
                        if (1 == params.arg1) {
                            plugin.channelAdapter.notifyDataSetChanged();
                            plugin.preloadChannelImages();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Logs the state that gated the message instead of letting the exception reach the
            // looper.
            FsSdkLog.e("LogHandlerError", PaymentConfig.payStatus + "|" + PaymentConfig.paying + "|" + params.arg1);
        }
    }

}
