/*
 * Builds and sends the plugin's server requests. Each send method fills a JSON body from
 * PaymentConfig, passes it through FileUtil.encode, picks a URL, saves type, body and URL for a
 * retry, and runs an HttpRequestTask on a new thread. setActivity and setHandler must run before
 * any send, as init does. Only the latest saved request can be repeated by resendLastMessage. Icon
 * downloads and asynchronous posts also run on their own threads.
 */
package com.mellario.free.payment;

import android.app.Activity;
import android.os.Handler;

import com.mellario.freesky.FreeSkySdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费宿主接口。
 */
public final class PaymentRequestClient {

    /**
	 * 计费初始化请求类型。
	 */
	private static int MSG_TYPE_1 = 1;

	/**
	 * 计费初始化请求类型。
	 */
	private static int MSG_TYPE_2 = 2;

	/**
	 * 余额支付请求类型。
	 */
	private static int MSG_BALANCE_PAY = 4;

	/**
	 * 充值转账请求类型。
	 */
	private static int MSG_TYPE_5 = 5;

	/**
	 * 客户端充值通知。
	 */
	private static int MSG_CLIENT_NOTIFY = 6;

	/**
	 * 查询给定交易的状态
	 */
	private static int MSG_TYPE_7 = 7;

	/**
	 * 交易状态查询请求类型。
	 */
	private static int MSG_TRADE_STATUS = 8;

	/**
	 * 用户反馈。
	 */
	private static int MSG_TYPE_8 = 8;

	/**
	 * 用户退出，将重复尝试的请求取消。
	 */
	private static int MSG_TYPE_9 = 9;

	/**
	 * 初始化命令。
	 */
	private static int MSG_INIT = 2;

    /**
     * 最后使用的计费请求类型。
     */
    private int retryType;

    /**
     * 最后的计费请求参数。
     */
    private String retryBody;

    /**
     * 最后的计费请求地址。
     */
    private String retryUrl;

    /**
     * Eager singleton: every caller shares the same activity, handler and retry state.
     */
    private static PaymentRequestClient INSTANCE = new PaymentRequestClient();

	private PaymentRequestClient() {
	}

	/**
	 * 获取计费宿主接口对象。
	 * @return PaymentRequestClient
	 */
	public static PaymentRequestClient getInstance() {
		return INSTANCE;
	}

	int lastType = 2;

	Activity activity = null;

	/**
	 * Null until setHandler runs; downloadImage posts its completion message here.
	 */
	Handler handler = null;

	/**
	 * Called just before each send, so a retry repeats exactly that type, encoded body and URL;
	 * each new send overwrites the previous one.
	 */
	private void saveRetryState(int type, String body, String url) {
		retryType = type;
		retryBody = body;
		retryUrl = url;
	}
	
	private static final int UNUSED_TYPE = 2;
	/**
	 * Sent as ver in every JSON body built here.
	 */
	private static final String API_VERSION = "1002";
	private static final int BUFFER_SIZE = 1024;
	private static final int LIMIT_SIZE = 1048;
    /**
     * Host for normal requests; TEST_HOST replaces it when developMode is on.
     */
    public static String OPEN_HOST = "pay.service.example";
    public static String TEST_HOST = "paytest.service.example";
    /**
     * Message what value that SkyPayHandler acts on.
     */
    static final int SKY_PAY_WHAT = 1000;
	
	private static String buildUrl(String api) {
		String host = OPEN_HOST;
		if (PaymentConfig.developMode) host = TEST_HOST;
		return "https://"+host+"/"+api+"?mid=" + PaymentConfig.payContext.mid +
				"&appid="+PaymentConfig.payContext.appInfo.mAppId +
				"&skyid="+PaymentConfig.skyId+"&afid="+PaymentConfig.payContext.appInfo.mAppVer +
				"&channelid="+PaymentConfig.payContext.appInfo.mChannelId;
	}
	
	/**
	 * Runs the request off the calling thread; the task receives this client so it can report
	 * back.
	 */
	private void startRequest(int type, String body, String url) {
		new Thread(new HttpRequestTask(this, type, body, url)).start();
	}
	
	/**
	 * Closes only the waiting dialog, once SkyPay, Alipay or develop mode has taken over.
	 */
	protected final void hide() {
		if (PaymentConfig.dialogManager.waiting != null) {
			PaymentConfig.dialogManager.waiting.dismiss();
		}
	}

	/**
	 * Fetches a channel icon into the cache dir as name, then answers the handler (what 5, arg1 1).
	 */
	protected final void downloadImage(final String url, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The icon is saved under cacheDir with the given name. The handler is told
					// only on success; an IOException is printed and no message is sent.
					InputStream in = new URL(url).openStream();
					try {
						FileOutputStream out = new FileOutputStream(new File(PaymentConfig.cacheDir, name));
						out.write(FileUtil.readAll(in));
						out.close();
					} finally {
						in.close();
					}
					handler.sendMessage(handler.obtainMessage(5, 1, 0));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public final void setActivity(Activity act) {
		activity = act;
	}

	public final void setHandler(Handler callbackHandler) {
		this.handler = callbackHandler;
	}
	
	protected final void queryTradeStatus(String billToken) {
		JSONObject jsonObj = new JSONObject();
		String body = "";		
		try {
			// Asks for the state of the given client trade id; if building the JSON fails, body
			// stays empty and nothing is sent.
			jsonObj.put("clienttradeid", billToken);
			jsonObj.put("mid", PaymentConfig.payContext.mid+"");
			jsonObj.put("ver", API_VERSION);
			jsonObj.put("skyid", PaymentConfig.skyId);
			body = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!body.equals("")) {
			body = FileUtil.encode(body);
			String url = buildUrl("tradestatus");
			saveRetryState(MSG_TRADE_STATUS, body, url);
			startRequest(MSG_TRADE_STATUS, body, url);
		}
	}
	
	/**
	 * Does not touch the retry state, so resendLastMessage never repeats this post.
	 */
	protected final void postAsync(String body, String url) {
		new Thread(new AsyncPostTask(this, body, url)).start();
	}

	protected final void resendLastMessage() {
		// Resends only after init has completed (payStatus 2) or when the last request was init
		// itself, so a failed init can always be retried; otherwise nothing is sent or recorded.
		if (2 == PaymentConfig.payStatus ||
				retryType == MSG_INIT) {
			startRequest(retryType, retryBody, retryUrl);
        	FreeSkySdk.getInstance().setDataPoint(
        			activity, "freepayment_plugin_v5102",
        			"UserResendMsg", retryType+"", retryUrl);
		}
	}
	
	/**
	 * 计费初始化协议。
	 */
	protected final void sendInit() {
    	JSONObject jsonObj = new JSONObject();
		String body = "";
		try {
			jsonObj.put("ver", API_VERSION);
			// skyid and token are included only when known (a positive id, a non-empty token), so
			// a first init may carry just ver, mid, appid and pn.
			if (PaymentConfig.skyId > 0) {
				jsonObj.put("skyid", PaymentConfig.skyId);
			}
			if (PaymentConfig.token != null && PaymentConfig.token.length()>0) {
				jsonObj.put("token", PaymentConfig.token);
			}
	        jsonObj.put("mid", PaymentConfig.payContext.mid+"");
	        jsonObj.put("appid", PaymentConfig.payContext.appInfo.mAppId+"");
	        jsonObj.put("pn", PaymentConfig.packageName);
			body = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!body.equals("")) {
			body = FileUtil.encode(body);
			String url;
			// Develop mode changes the endpoint name as well as the host.
			if (!PaymentConfig.developMode) {
				url = buildUrl("init");
			} else {
				url = buildUrl("devinit");
			}
			saveRetryState(MSG_INIT, body, url);
			startRequest(MSG_INIT, body, url);
		}
	}

	/**
	 * 客户端充值通知协议。
	 */
	protected final void sendClientNotify() {
    	JSONObject jsonObj = new JSONObject();
		String body = "";
		try {
			jsonObj.put("ver", API_VERSION);
			jsonObj.put("tradeamount", PaymentConfig.orderParams.payAmount);
			// An empty or null orderCode omits tradecode.
			if (PaymentConfig.orderParams.orderCode != null && PaymentConfig.orderParams.orderCode.length()>0) {
				jsonObj.put("tradecode", PaymentConfig.orderParams.orderCode+"");
			}
	        jsonObj.put("mid", PaymentConfig.payContext.mid+"");
			if (PaymentConfig.skyId > 0) {
				jsonObj.put("skyid", PaymentConfig.skyId);
			}
			if (PaymentConfig.token != null && PaymentConfig.token.length()>0) {
				jsonObj.put("token", PaymentConfig.token);
			}
	        jsonObj.put("appid", PaymentConfig.payContext.appInfo.mAppId+"");
	        jsonObj.put("sappid", PaymentConfig.payContext.appInfo.mSubAppId+"");
	        jsonObj.put("channelid", PaymentConfig.payContext.appInfo.mChannelId+"");
	        jsonObj.put("tradetitle", PaymentConfig.orderParams.title);
	        jsonObj.put("tradedesc", PaymentConfig.orderParams.description);
        	try {
        		// notifyurl and appname are URL-encoded inside the JSON values.
        		jsonObj.put("notifyurl", URLEncoder.encode(PaymentConfig.orderParams.notifyUrl, "utf-8"));
		        jsonObj.put("appname", URLEncoder.encode(PaymentConfig.payContext.appInfo.mAppName, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        // cid is the channel the user chose; clienttradeid links this notice to later
	        // tradestatus queries.
	        jsonObj.put("cid", PaymentConfig.channelIndex);
	        jsonObj.put("clienttradeid", PaymentConfig.clientTradeId);
	       	jsonObj.put("pn", PaymentConfig.packageName);
			body = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!body.equals("")) {
			body = FileUtil.encode(body);
			String url;
			if (!PaymentConfig.developMode) {
				url = buildUrl("clientnotify");
			} else {
				url = buildUrl("devmodel");
			}
			saveRetryState(MSG_CLIENT_NOTIFY, body, url);
			startRequest(MSG_CLIENT_NOTIFY, body, url);
		}
	}

	/**
	 * 余额支付。
	 */
	protected final void sendBalancePay() {
    	JSONObject jsonObj = new JSONObject();
		String body = "";
		try {
			jsonObj.put("ver", API_VERSION);
	        jsonObj.put("mid", PaymentConfig.payContext.mid+"");
	        jsonObj.put("appid", PaymentConfig.payContext.appInfo.mAppId+"");
	        jsonObj.put("sappid", PaymentConfig.payContext.appInfo.mSubAppId+"");
	        jsonObj.put("channelid", PaymentConfig.payContext.appInfo.mChannelId+"");
	        jsonObj.put("tradeamount", PaymentConfig.orderParams.payAmount);
	        jsonObj.put("tradetitle", PaymentConfig.orderParams.title);
	        jsonObj.put("tradedesc", PaymentConfig.orderParams.description);
	        // Unlike the other bodies, skyid, token and paytoken are put unconditionally;
	        // JSONObject.put drops the key when the value is null.
	        jsonObj.put("skyid", PaymentConfig.skyId);
	        jsonObj.put("token", PaymentConfig.token);
	        jsonObj.put("paytoken", PaymentConfig.payToken);
	        jsonObj.put("tradecode", PaymentConfig.orderParams.orderCode);
        	try {
		        jsonObj.put("appname", URLEncoder.encode(PaymentConfig.payContext.appInfo.mAppName, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			body = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!body.equals("")) {
			body = FileUtil.encode(body);
			String url = buildUrl("balancepay");
			saveRetryState(MSG_BALANCE_PAY, body, url);
			startRequest(MSG_BALANCE_PAY, body, url);
		}
	}

}
