/*
 * Drives an in-app payment session for the host activity. startPay checks the network and the
 * initialization status, then startPayment either offers the account balance or hands over to
 * selectChannel, which builds the SMS, Alipay and card channel list and either shows a chooser or
 * calls doPay directly. doPay launches the chosen channel: SMS and card go through a signed query
 * string passed to SkyPayServer, and Alipay gets a signed, quoted order string. Session data lives
 * mostly in static PaymentConfig fields shared with the listeners, threads and handlers given this
 * object. A finished attempt is reported through the reflective callback dispatcher and then the
 * session is reset.
 */
package com.mellario.free.payment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.mellario.free.account.FreeAccount;
import com.mellario.free.utils.RsaUtil;
import com.mellario.free.utils.SignatureUtil;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.basic.FsSdkLog;
import com.mellario.pay.sdk.SkyPayServer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SKY支付平台支付逻辑插件
 */
public final class FreePaymentPlugin {
	private static final String PLUGIN_NAME = "freepayment_plugin_v5102";
	/**
	 * Eager singleton; the private constructor leaves getInstance as the only way to reach it, so
	 * every caller shares this object and the activity it holds.
	 */
	private static FreePaymentPlugin INSTANCE = new FreePaymentPlugin();

	private static final String KEY_ORDER_ID = "orderId";// 商户订单号
	private static final String KEY_PAY_TYPE = "payType";// 充值类型
	private static final String KEY_MERCHANT_ID = "merchantId";
	private static final String KEY_PRICE = "price";// 充值金额
	private static final String KEY_NOTIFY_ADDRESS = "notifyAddress";// 通知地址
	private static final String KEY_APP_ID = "appId";// 应用编号
	private static final String KEY_APP_NAME = "appName";// 应用名称
	private static final String KEY_RESERVED1 = "reserved1";// 预留字段
	private static final String KEY_RESERVED2 = "reserved2";// 预留字段
	private static final String KEY_RESERVED3 = "reserved3";// 预留字段
	private static final String KEY_MERCHANT_SIGN = "merchantSign";// 商户签名
	private static final String KEY_PAY_METHOD = "payMethod";
	private static final String PAY_TYPE_CARD_STR = "3rd";

	private static final String PAY_TYPE_SMS_STR = "sms";
	private static int selectedChannelId;

	private static int CHANNEL_ID_LAST = 6;
	private static int CHANNEL_ID_NONE = -1;
	private static int CHANNEL_ID_ALL = -2;
	private static int CHANNEL_ID_AUTO = -3;
	private static int CHANNEL_ID_DEFAULT;
	private static int CHANNEL_ID_SMS_DEFAULT = 3;
	private static int CHANNEL_ID_CARD_DEFAULT = 4;
	private static int CHANNEL_ID_MUSIC_DEFAULT = 5;

	private static int PAY_TYPE_CARD = 4;
	private static int PAY_TYPE_SMS = 1;

	private static int CODE_SMS_LIMIT = 7;
	private static int CODE_CHANNEL_UNAVAILABLE = 8;
	private static int CODE_UNSUPPORTED_AMOUNT = 9;
	private static int CODE_NETWORK_ERROR = 10;
	private static int CODE_PAY_CANCELLED = 11;


	private static int DEBUG_STATE;

	/**
	 * 渠道列表
	 */
	List<Map<String, Object>> channelList;

	/**
	 * Host activity; null until setActivity, onCreate or onResume assigns it, and dialogs, toasts,
	 * network checks and preference access all use it.
	 */
	Activity activity = null;

	FsSdkBasic sdkBasic = FsSdkBasic.getInstance();

	/**
	 * 基础反射设置器
	 */
	PayCallbackDispatcher callbackDispatcher = new PayCallbackDispatcher();
	/**
	 * SharedPerferences 访问器
	 */
	PrefsHelper prefsHelper = new PrefsHelper(this);
	/**
	 * 渠道选择窗口
	 */
	protected ChannelAdapter channelAdapter = null;

	/**
	 * 渠道窗口项点击事件处理
	 */
	protected ChannelItemClickListener channelClickListener = new ChannelItemClickListener(this);

	private FreePaymentPlugin() {

	}

	static final String LOG_TAG = FreePaymentPlugin.class.getName();

	public Handler handler = new PaymentLogicHandler(this);

	/**
	 * 支付宝支付结果
	 */
	private AlipayResultHandler payCallback = new AlipayResultHandler(this);

	/**
	 * SkyPay支付结果
	 */
	private SkyPayHandler skyPayListener = new SkyPayHandler(this);

	public static FreePaymentPlugin getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the query string for SkyPayServer.startActivityAndPay for the SMS ("sms") or card
	 * ("3rd") path from the current PaymentConfig order, so clientTradeId and channelIndex must
	 * already be set by doPay.
	 */
	private static String buildPayUrl(String payMethod) {
		SignatureUtil signer = new SignatureUtil();
		String appId = String.valueOf(PaymentConfig.payContext.session.appId);
		String orderId = PaymentConfig.clientTradeId;
		String price = String.valueOf(PaymentConfig.orderParams.payAmount);
		String channelId = PaymentConfig.skyPayChannelId;
		String appName = PaymentConfig.payContext.session.mAppName;
		int payType = 1;
		// price is payAmount as a string, so only an exact 0 gives payType 3; e.g. 600 keeps
		// payType 1.
		if (price.equals("0")) {
			payType = 3;
		}
		String reserved1 = PaymentConfig.orderParams.orderCode;
		// reserved2 is appId-platform-build and reserved3 is clientId-payAmount, e.g. client 42
		// paying 600 gives "42-600"; both are URL-encoded below.
		String reserved2 = new StringBuilder(
				String.valueOf(PaymentConfig.payContext.session.appId))
				.append("-").append(PaymentConfig.payContext.session.platform)
				.append("-").append(PaymentConfig.payContext.session.build)
				.toString();
		String reserved3 = new StringBuilder(
				String.valueOf(PaymentConfig.payContext.clientId)).append("-")
				.append(PaymentConfig.orderParams.payAmount).toString();

		// 商户自定义信息
		try {
			// utf-8 is a charset every Java platform must provide, so these empty catch blocks are
			// not reached in practice; if one were, the raw value would stay in place.
			reserved1 = URLEncoder
					.encode(PaymentConfig.orderParams.orderCode, "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// 自定义信息
		try {
			reserved2 = URLEncoder.encode(reserved2, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 自定义信息
		try {
			reserved3 = URLEncoder.encode(reserved3, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 编码CP回调地址
		String cpCallbackUrl = PaymentConfig.orderParams.notifyUrl;

		try {
			cpCallbackUrl = URLEncoder.encode(cpCallbackUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		String notifyAddress = null;
		if (payMethod != null && payMethod.equals(PAY_TYPE_SMS_STR)) {
			notifyAddress = new StringBuilder(String
					.valueOf(PaymentConfig.smsNotifyUrl)).append(
					"?nurl=").append(cpCallbackUrl).toString();
		} else {
			notifyAddress = new StringBuilder(String
					.valueOf(PaymentConfig.cardNotifyUrl)).append("?nurl=")
					.append(cpCallbackUrl).toString();
		}

		try {
			notifyAddress = URLEncoder.encode(notifyAddress, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		// Signs with merchantKey the pairs in the order given to joinParams, using the already
		// encoded values; payMethod, channelId, testEnvironment and skyId are added to the URL
		// afterwards and are not part of this input.
		String merchantSign = signer.sign(PaymentConfig.merchantKey,
				SignatureUtil.joinParams(new Object[] { KEY_MERCHANT_ID,
						PaymentConfig.merchantId, KEY_APP_ID, appId,
						KEY_NOTIFY_ADDRESS, notifyAddress, KEY_APP_NAME,
						appName, KEY_PAY_TYPE, payType, KEY_PRICE, price,
						KEY_ORDER_ID, orderId, KEY_RESERVED1, reserved1,
						KEY_RESERVED2, reserved2, KEY_RESERVED3, reserved3 }));
		StringBuilder urlBuilder = new StringBuilder().append(KEY_APP_ID)
				.append("=").append(appId).append("&").append(KEY_APP_NAME)
				.append("=").append(appName).append("&").append(KEY_MERCHANT_ID)
				.append("=").append(PaymentConfig.merchantId).append("&")
				.append(KEY_MERCHANT_SIGN).append("=").append(merchantSign)
				.append("&").append(KEY_ORDER_ID).append("=").append(orderId)
				.append("&").append(KEY_PAY_METHOD).append("=")
				.append(payMethod).append("&").append(KEY_NOTIFY_ADDRESS)
				.append("=").append(notifyAddress).append("&")
				.append(KEY_PAY_TYPE).append("=").append(payType).append("&")
				.append(KEY_PRICE).append("=").append(price).append("&")
				.append("channelId").append("=").append(channelId).append("&")
				.append(KEY_RESERVED1).append("=").append(reserved1)
				.append("&").append(KEY_RESERVED2).append("=").append(reserved2)
				.append("&").append(KEY_RESERVED3).append("=").append(reserved3)
				.append("&").append("testEnvironment=").append("true")
				.append("&").append("skyId=").append(PaymentConfig.skyId);
		// Anything other than "sms", including null, takes the card path and gets the token plus
		// cardTypeIndex, which is PaymentConfig.channelIndex.
		if (payMethod == null || !payMethod.equals(PAY_TYPE_SMS_STR)) {
			urlBuilder.append("&").append("token=")
					.append(PaymentConfig.token).append("&")
					.append("cardTypeIndex=").append(PaymentConfig.channelIndex);
		}
		return urlBuilder.toString();
	}

	/**
	 * 调用PaymentExtra的payChannelInfo 方法
	 * 
	 * @param array
	 * @param i
	 */
	private static void invokeChannelInfo(String[] array, int i) {
		// Calls payChannelInfo on payCallbackInvoker by reflection, resolving parameter types
		// through FileUtil.getParameterTypes; the arguments sent are always null and 5 whatever
		// array and i hold, and any failure is only printed.
		try {
			Class<?> cls = PaymentConfig.payCallbackInvoker
					.getClass();
			Method method = cls.getMethod("payChannelInfo",
					FileUtil.getParameterTypes(cls, "payChannelInfo"));
			method.setAccessible(true);
			method.invoke(PaymentConfig.payCallbackInvoker,
					null, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RSA签名
	 * 
	 * @param paramString
	 * @return
	 */
	private static String signData(String paramString) {
		// Same RSA signing with PaymentConfig.rsaKey that the Alipay path applies to its order
		// string.
		return RsaUtil.sign(paramString, PaymentConfig.rsaKey);
	}

	/**
	 * 获取该应用支持的支付通道列表
	 * 
	 * @return List<Map<String, Object>>
	 */
	static List<Map<String, Object>> loadPayChannels() {
		// Builds chooser entries, each a map with title and img (cards also imgUrl): SMS and
		// Alipay in the order of PaymentConfig.channelOrder, then the configured cards. It also
		// rewrites offeredChannels to the kept ids and fills imageNames with card image names. Any
		// exception, such as a non-numeric id or price, makes it return null, which selectChannel
		// reports as no channel available.
		String[] channelOrder;
		try {
			// 判断支付渠道
			boolean isAlipay = (((PaymentConfig.channelSwitches >> 1) & 1) == 1);
			boolean isSms = (((PaymentConfig.channelSwitches >> 2) & 1) == 1);
			boolean isCard = (((PaymentConfig.channelSwitches >> 0) & 1) == 1);

			// While paying, SMS stays only if payAmount equals one of smsPrices; e.g. prices
			// {"200","600"} keep it for 600 and drop it for 500, and an empty first entry drops
			// it.
			if (PaymentConfig.paying && isSms) {
				boolean match = false;
				if (PaymentConfig.smsPrices.length > 0
						&& !PaymentConfig.smsPrices[0].equals("")) {
					for (String part : PaymentConfig.smsPrices) {
						if (Integer.valueOf(part) == PaymentConfig.orderParams.payAmount) {
							match = true;
							break;
						}
					}
				}
				isSms = match;
			}

			// offeredChannels briefly holds the raw order and is overwritten below with the kept
			// ids; e.g. order "0|1" with SMS dropped leaves "1".
			channelOrder = (PaymentConfig.offeredChannels = PaymentConfig.channelOrder)
					.split("\\|");

			List<Map<String, Object>> channelList = new ArrayList<Map<String, Object>>();

			Map<String, Object> itemMap = null;

			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < channelOrder.length; ++i) {
				switch (Integer.parseInt(channelOrder[i])) {
				case 0:
					if (isSms) {
						itemMap = new HashMap<String, Object>();
						itemMap.put("title", "短信");
						itemMap.put("img", "p_icon_sms");
						channelList.add(itemMap);
						buffer.append("0|");
					}
					break;
				case 1:
					if (isAlipay) {
						itemMap = new HashMap<String, Object>();
						itemMap.put("title", "支付宝");
						itemMap.put("img", "p_icon_alipay");
						channelList.add(itemMap);
						buffer.append("1|");
					}
				// Case 1 falls through into default, which only breaks, so each id adds at most
				// one entry and ids other than 0 and 1 add nothing.
				default:
					break;
				}
			}

			// Drops the trailing separator so "0|1|" becomes "0|1".
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}

			PaymentConfig.offeredChannels = buffer.toString();

			// Cards are offered only when cards is non-null and bit 0 is set; selectChannel clears
			// cards when there is no account and the amount is nonzero.
			if (PaymentConfig.cards == null || !isCard) {
			} else {

				final int count = PaymentConfig.cards.length;
				PaymentConfig.imageNames = new ArrayList<String>(count);

				for (int i = 0; i < count; i++) {
					final String[] card = PaymentConfig.cards[i]
							.split("\\|");

					// Each card string must be img|imgUrl|title; the first malformed one returns
					// the list built so far, leaving later cards out of both channelList and
					// imageNames.
					if (card.length != 3) {
						return channelList;
					}

					itemMap = new HashMap<String, Object>();
					itemMap.put("title", card[2]);
					itemMap.put("img", card[0]);
					itemMap.put("imgUrl", card[1]);

					channelList.add(itemMap);
					try {
						PaymentConfig.imageNames.add(card[0]);
					} catch (Exception e3) {
					}
				}
			}

			return channelList;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登录免费账户
	 */
	private void loginFreeAccount() {
		// Creates the account object on first use only when both native libraries exist in the lib
		// folder of the app's data directory, giving AccountLoginCallback a new PrefsHelper rather
		// than the field; otherwise FileUtil.onAccountModuleMissing handles it. Once an account
		// exists it only calls login(1), so PaymentConfig.account must then hold a FreeAccount.
		String sLibPath = null;
		String sSOPath = null;
		PrefsHelper prefsHelper = new PrefsHelper(this);

		if (PaymentConfig.account == null) {
			PackageManager packageMgr = activity.getPackageManager();
			ApplicationInfo appInfo;

			try {
				appInfo = packageMgr.getApplicationInfo(
						activity.getPackageName(), 0);

				String dataDir = appInfo.dataDir;
				sLibPath = new StringBuilder(String.valueOf(dataDir)).append(
						"/lib/libpio.so").toString();

				sSOPath = new StringBuilder(String.valueOf(dataDir)).append(
						"/lib/libskyaccounthelper.so").toString();
			} catch (PackageManager.NameNotFoundException nameNotFoundExc) {
				nameNotFoundExc.printStackTrace();
			}

			if (new File(sSOPath).isFile() && new File(sLibPath).isFile()) {
				FsSdkLog.cp(LOG_TAG,
						"FreePayment: FreeAccount module is found.");

				PaymentConfig.account = new FreeAccount(activity,
						new AccountLoginCallback(this, prefsHelper));

			} else {
				FsSdkLog.cp(LOG_TAG,
						"FreePayment: FreeAccount module is not exist.");
				FileUtil.onAccountModuleMissing(prefsHelper);
			}

		} else {
			FreeAccount freeAccount = (FreeAccount) PaymentConfig.account;
			freeAccount.login(1);
		}
	}

	/**
	 * 组合支付宝原始数据
	 * 
	 * @return
	 */
	private static String buildAlipayOrderInfo() {
		// payAmount is in hundredths and divided as a float, so 600 gives 6.0 and total_fee
		// becomes "6.0".
		float float_price = Float.valueOf(PaymentConfig.orderParams.payAmount)/100;

		String ext1 =  "";
		String ext2 =  "";
		String ext3 =  "";
		
		try {
			// ext1 packs appId-platform-build-orderCode-clientId-payAmount; ext1 to ext3 are
			// URL-encoded because they sit inside the quoted notify_url query.
			ext1 = URLEncoder.encode(new StringBuilder(
					String.valueOf(PaymentConfig.payContext.session.appId))
					.append("-").append(PaymentConfig.payContext.session.platform)
					.append("-").append(PaymentConfig.payContext.session.build)
					.append("-").append(PaymentConfig.orderParams.orderCode)
					.append("-").append(PaymentConfig.payContext.clientId)
					.append("-").append(PaymentConfig.orderParams.payAmount).toString(),
					"utf-8");
			ext2 = URLEncoder.encode(PaymentConfig.orderParams.title, "utf-8");
			ext3 = URLEncoder.encode(PaymentConfig.orderParams.notifyUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PaymentConfig.alipayPartner + "\"";

		// 签约支付宝账号或卖家支付宝帐户
		orderInfo += "&";
		// Every value is wrapped in double quotes and pairs are joined with &, the form in which
		// this string is signed and sent.
		orderInfo += "seller=" + "\"" + PaymentConfig.alipaySeller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + PaymentConfig.clientTradeId + "\"";

		// 商品名称
		orderInfo += "&";
		// The \s* pattern removes every whitespace character, so a title "Gold Pack" becomes
		// "GoldPack"; title and description must be non-null.
		orderInfo += "subject=" + "\"" + PaymentConfig.orderParams.title.replaceAll("\\s*", "") + "\"";

		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + PaymentConfig.orderParams.description.replaceAll("\\s*", "") + "\"";

		// 商品金额
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + String.valueOf(float_price) + "\"";

		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + PaymentConfig.alipayNotifyUrl + "?ext1" + "=" + ext1
				+ "&ext2=" + ext2 + "&ext3=" + ext3 + "\"";
		return orderInfo;
	}

	/**
	 * 加密方式
	 * 
	 * @return
	 */
	private static String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * 构建加密数据
	 * 
	 * @return
	 */
	private String buildSignedOrderInfo() {
		// Signs the unsigned order string with rsaKey, URL-encodes the signature with the
		// one-argument URLEncoder.encode, which uses the platform default charset, and appends
		// sign and sign_type; doPay's Alipay branch repeats these steps inline.
		String orderInfo = FreePaymentPlugin.buildAlipayOrderInfo();
		String response_sign = URLEncoder.encode(RsaUtil.sign(orderInfo, PaymentConfig.rsaKey));
		orderInfo += "&sign=" + "\"" + response_sign + "\"" + "&"
				+ FreePaymentPlugin.getSignType();
		return orderInfo;
	}

	/**
	 * 渠道选择
	 */
	final boolean selectChannel() {
		// Without an account, a nonzero payment gets no card channels; paying must be set before
		// loadPayChannels because SMS is filtered by price only while it is true.
		if (null == PaymentConfig.account && PaymentConfig.orderParams.payAmount != 0) {
			PaymentConfig.cards = null;
		}
		PaymentConfig.paying = true;

		channelList = loadPayChannels();
		// null means loadPayChannels failed; after a data point, failure code 5 ends the session
		// and the caller gets false.
		if (null == channelList) {
			FsSdkLog.cp(LOG_TAG, "no channel available.");
			sdkBasic.setDataPoint(activity,
					"freepayment_plugin_v5102", "NoChannelAvailable", "",
					"");

			this.notifyPayFailure(5, "无可用通道");

			return false;
		}

		final int cnlCount = channelList.size();

		// With several channels and none requested (-1), the chooser is shown with an amount
		// prompt, or a top-up prompt when the price is 0 or less, and the first missing icon is
		// fetched.
		if (cnlCount > 1 && -1 == PaymentConfig.requestedChannel) {

			channelAdapter = new ChannelAdapter(activity, channelList);
			final long price = PaymentConfig.orderParams.payAmount;

			String promptString = null;

			if (price > 0) {
				promptString = "请支付" + FileUtil.formatPrice(price) + "元";
			} else {
				promptString = "请充值";
			}

			PaymentConfig.dialogManager.showChannels(promptString);
			preloadChannelImages();

		} else {
			if (cnlCount <= 0) {
				this.notifyPayFailure(5, "无可用通道");
				return false;
			}
		}

		// Payment can start at once even after the chooser opens: when notified is set doPay runs
		// and the flag is cleared, a single channel is picked by simulating a click on position 0,
		// or a saved defaultChannel is used.
		if (PaymentConfig.notified) {
			this.doPay();
			PaymentConfig.notified = false;
		} else {
			if (1 == cnlCount) {
				channelClickListener.onItemClick(null, null, 0, 0);
			} else if (-1 != PaymentConfig.defaultChannel) {
				try {
					// The default counts if its id occurs in offeredChannels, e.g. 1 in "0|1", or
					// among card image names while skyId is positive; then it becomes channelIndex
					// and doPay runs. Exceptions here are ignored, leaving the chooser as the only
					// path.
					final boolean isInProduct = (-1 != PaymentConfig.offeredChannels
							.indexOf(String.valueOf(PaymentConfig.defaultChannel)));
					final boolean isInCard = (null != PaymentConfig.imageNames
							&& -1 != PaymentConfig.imageNames.indexOf(String
									.valueOf(PaymentConfig.defaultChannel)) && PaymentConfig.skyId > 0);
					if (isInProduct || isInCard) {
						PaymentConfig.channelIndex = PaymentConfig.defaultChannel;
						this.doPay();
					}
				} catch (Exception exc) {
				}

			}
		}

		return true;
	}

	/**
	 * 检查余额后开始支付
	 * 
	 */
	final boolean startPayment() {
		// When the amount is positive and the balance covers it, e.g. balance 1000 for 600, the
		// user is asked to pay from the account balance, with AccountPayClickListener and
		// ExitClickListener on the buttons; otherwise the requested channel decides.
		final long priceDoCheck = PaymentConfig.orderParams.payAmount;

		if (priceDoCheck > 0 && PaymentConfig.balance >= priceDoCheck) {
			PaymentConfig.dialogManager
					.showConfirm( "使用冒泡账户余额支付"
							+ FileUtil
									.formatPrice(priceDoCheck)
							+ "元？\n（当前余额"
							+ FileUtil.formatPrice(PaymentConfig.balance)
							+ "元）", "立即支付",
							new AccountPayClickListener(this), "退出支付",
							new ExitClickListener(this));
		} else {
			// -1 means no channel was requested, so the chooser logic decides; any other value is
			// used directly as channelIndex.
			if (PaymentConfig.requestedChannel == -1) {

				return this.selectChannel();

			} else {

				// SMS (0) needs payAmount to be in smsPrices, else failure 5 ends the session; an
				// empty array gives no match here, and a non-numeric entry throws out of this
				// method.
				if (PaymentConfig.requestedChannel == 0) {
					boolean isSupportPrice = false;

					for (String price : PaymentConfig.smsPrices) {
						if (Integer.valueOf(price) == PaymentConfig.orderParams.payAmount) {
							isSupportPrice = true;
							break;
						}
					}

					if (!isSupportPrice) {
						invokeChannelInfo(null, 5);
						notifyPayFailure(5, "不支持的短代金额");
						return false;
					}
				}

				PaymentConfig.channelIndex = PaymentConfig.requestedChannel;
				this.doPay();

				FsSdkLog.cp(LOG_TAG, "Start channel logic.");
			}
		}
		return true;
	}

	/**
	 * 清理当前支付环境
	 */
	private void cleanupSession() {
		// Mobile data is switched off only if the plugin opened it, then the dialog is dismissed
		// and PaymentConfig.resetState clears the session; notifyPayFailure, handlePaySuccess and
		// onDestroy end here.
		if (PaymentConfig.mobileNetOpened) {
			FileUtil.openMobileNet(activity, false);
		}

		PaymentConfig.dialogManager.dismiss();
		PaymentConfig.resetState();
	}

	/**
	 * Public entry for a payment; selectedIndex is stored as requestedChannel (-1 lets the user
	 * choose, 0 is SMS). Without network the user is asked whether to open settings; otherwise
	 * payStatus decides.
	 */
	public final void startPay(int selectedIndex) {
		FsSdkLog.cp(LOG_TAG, "Start pay logic. isInitialized: "
				+ PaymentConfig.payStatus + " channelId:" + selectedIndex);
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "StartPayLogic", new StringBuilder(
						String.valueOf(selectedIndex)).toString(),
				new StringBuilder(String.valueOf(PaymentConfig.payStatus))
						.toString());

		PaymentConfig.requestedChannel = selectedIndex;

		if (FileUtil.isNetworkAvailable(activity)) {
			// Status 2: with a positive amount and an existing account, a new FreeAccount with
			// AccountRetryCallback replaces it and nothing more runs here; otherwise the SMS price
			// check runs and startPayment continues.
			if (PaymentConfig.payStatus == 2) {

				if (PaymentConfig.orderParams.payAmount > 0
						&& null != PaymentConfig.account) {
					PaymentConfig.account = new FreeAccount(activity,
							new AccountRetryCallback(this));

				} else {
					if (selectedIndex == 0) {
						boolean isSupportPrice = false;

						for (String price : PaymentConfig.smsPrices) {
							if (Integer.valueOf(price) == PaymentConfig.orderParams.payAmount) {
								isSupportPrice = true;
								break;
							}
						}

						if (!isSupportPrice) {

							invokeChannelInfo(null, 5);
							notifyPayFailure(5, "不支持的短代金额");
							return;
						}
					}

					startPayment();
				}
			} else if (PaymentConfig.payStatus == 1) {
				PaymentConfig.paying = true;
				PaymentConfig.dialogManager.showProgress("初始化中，请稍候…");
			} else {

				// Any other status starts initialization and posts StartPayRunnable with the same
				// index to the UI thread.
				fetchInitData();
				activity.runOnUiThread(new StartPayRunnable(this,
						selectedIndex));
			}
		} else {
			PaymentConfig.dialogManager.showConfirm( "当前无网络连接，是否手动设置？", "是",
					new PositiveClickListener(this), "否",
					new NegativeClickListener(this));
		}
	}

	/**
	 * Notify payment failure
	 * 
	 */
	protected final void notifyPayFailure(int code, String message) {

		// Reports onPayFailure(code, message) on payCallbackInvoker through the reflective
		// dispatcher before cleanupSession resets the session; this class uses codes 0, 5 and 7.
		callbackDispatcher.dispatch(PaymentConfig.payCallbackInvoker,
				"onPayFailure", new Object[] { code, message });

		this.cleanupSession();
	}

	public final void setActivity(Activity mActivity) {
		this.activity = mActivity;
	}

	/**
	 * 调用支付(短信，支付宝，卡类，测试)
	 */
	protected final void doPay() {
		// Develop mode skips the real channels: initState 0 is reported as success and any other
		// value as failure 0.
		if (PaymentConfig.developMode) {
			PaymentConfig.requestClient.hide();
			if (PaymentConfig.initState == 0) {
				this.handlePaySuccess();
			} else {
				notifyPayFailure(0, "调试模式");
			}
		} else {
			// skyPayBusy blocks a second launch; it is set before branching and cleared only when
			// a launch fails or in onResume, so a call while it is set does nothing.
			if (!PaymentConfig.skyPayBusy) {

				// 生成订单号
				PaymentConfig.clientTradeId = new StringBuilder(
						String.valueOf(PaymentConfig.payContext.clientId))
						.append(System.currentTimeMillis()).toString();

				// The trade id above is clientId followed by the current millisecond time, e.g.
				// client 42 at 1234 ms gives "421234"; buildPayUrl, the Alipay order and
				// handlePaySuccess read it.
				PaymentConfig.skyPayBusy = true;

				// channelIndex 0 is SMS, 1 Alipay, and every other value a card channel.
				switch (PaymentConfig.channelIndex) {
				case 0: {

					// 判断短代通道是否开启
					boolean isSmsOpen = ((PaymentConfig.channelSwitches >> 2) & 1) == 1;

					// The SMS bit is read again at launch; when off, a toast is shown and failure
					// 5 is reported.
					if (!isSmsOpen) {

						final String msg = "短代支付已达上限，请使用其他支付方式";

						Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
								.show();

						notifyPayFailure(5, "短代支付已达上线");
					} else {
						String payUrl = buildPayUrl(PAY_TYPE_SMS_STR);

						FsSdkLog.cp(LOG_TAG, payUrl);
						SkyPayServer localSkyPayServer = SkyPayServer
								.getInstance();
						localSkyPayServer.init(skyPayListener);

						int startResult = localSkyPayServer.startActivityAndPay(
								activity, payUrl);
						// startActivityAndPay returning -1 means no launch, so busy is cleared;
						// any other result hides the request client.
						if (startResult == -1) {
							PaymentConfig.skyPayBusy = false;
						} else {
							PaymentConfig.requestClient.hide();
						}
						FsSdkLog.cp(LOG_TAG, "Skypay sms call result: " + startResult);
						sdkBasic.setDataPoint(activity,
								"freepayment_plugin_v5102",
								"SkypaySmsStartResult", String.valueOf(startResult),
								payUrl);
					}
				}
					break;

				case 1: {
					com.alipay.android.d alipay = com.alipay.android.d
							.a();

					// When alipay.a(activity) returns false no order is sent; alipayPending makes
					// onResume start AlipayResumeThread, and skyPayBusy stays set until that
					// onResume clears it.
					if (alipay.a(activity)) {
						
						String orderInfo = buildAlipayOrderInfo();
						String response_sign = URLEncoder.encode(RsaUtil.sign(
								orderInfo, PaymentConfig.rsaKey));
						
						orderInfo += "&sign=" + "\"" + response_sign + "\"" + "&"
								+ FreePaymentPlugin.getSignType();

						FsSdkLog.cp(LOG_TAG, orderInfo);
						boolean isSuccess = new com.alipay.android.m().a(orderInfo,
								FreePaymentPlugin.this.payCallback, 1,
								FreePaymentPlugin.this.activity);
						// On a false result busy is cleared so another attempt can start.
						if (isSuccess) {

							PaymentConfig.dialogManager.showProgress("正在启动支付宝…");
							PaymentConfig.requestClient.hide();

						} else {
							Toast.makeText(activity, "支付宝未能正常启动，请稍后再试。",
									Toast.LENGTH_SHORT).show();
							PaymentConfig.skyPayBusy = false;
						}
						FsSdkLog.cp(LOG_TAG, "Alipay call result: " + isSuccess);
						sdkBasic.setDataPoint(activity,
								"freepayment_plugin_v5102",
								"AlipayPayStartResult", String
										.valueOf(isSuccess), orderInfo);
					} else {
						PaymentConfig.alipayPending = true;
					}

				}
					break;

				default: {

					// Card channels use the same launch as SMS but with the "3rd" method, which
					// adds token and cardTypeIndex.
					String payUrl = buildPayUrl(PAY_TYPE_CARD_STR);

					FsSdkLog.cp(LOG_TAG, payUrl);
					SkyPayServer localSkyPayServer = SkyPayServer.getInstance();
					localSkyPayServer.init(skyPayListener);

					int startResult = localSkyPayServer.startActivityAndPay(
							activity, payUrl);
					if (startResult == -1) {
						PaymentConfig.skyPayBusy = false;
					} else {
						PaymentConfig.requestClient.hide();
					}
					FsSdkLog.cp(LOG_TAG, "Skypay card call result: "
							+ startResult);
					sdkBasic.setDataPoint(activity,
							"freepayment_plugin_v5102",
							"SkypayCardStartResult",
							String.valueOf(startResult), payUrl);
				}
					break;

				}
			}
		}
	}

	/**
	 * 下载第一个本地缺失的通道图标
	 * 
	 */
	protected final void preloadChannelImages() {
		// Looks for each entry's local icon, first img plus ".jpg" then img with the other flag,
		// asks requestClient to download the first missing one by imgUrl and name, then stops, so
		// at most one download starts per call; SMS and Alipay entries carry no imgUrl, so null is
		// passed for them.
		for (int i = 0; i < channelList.size(); ++i) {
			final Map<String, Object> itemMap = channelList.get(i);

			Bitmap bitmap = FileUtil.loadImage(activity, (String) itemMap.get("img")
					+ ".jpg", false);

			if (null == bitmap) {
				bitmap = FileUtil.loadImage(activity, (String) itemMap.get("img"), true);
			}

			if (null == bitmap) {
				PaymentConfig.requestClient.downloadImage((String) itemMap.get("imgUrl"),
						(String) itemMap.get("img"));
				return;
			}
		}

	}

	public final void fetchInitData() {
		// Status 1 is set before NetworkOpenThread starts, so startPay and fetchPayChannels called
		// meanwhile wait instead of starting initialization again.
		PaymentConfig.payStatus = 1;
		FsSdkLog.cp(LOG_TAG,
				"FreePaymentPlugin: Start to get initialize data.");
		new NetworkOpenThread(this).start();
	}

	public final void fetchPayChannels() {
		FsSdkLog.cp(LOG_TAG, "Start fetchPayChannels logic. isInitialized: "
				+ PaymentConfig.payStatus);
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "StartFetchPayChannelsLogic",
				new StringBuilder(String.valueOf(PaymentConfig.payStatus))
						.toString(), "");

		// At status 2 the cached channels are reported at once, or failure 5 if there are none;
		// otherwise status 0 starts initialization when the network is up, failure 3 is reported
		// without it, and channelsRequested records a request made at any other status.
		if (PaymentConfig.payStatus == 2) {

			if (null != PaymentConfig.channels) {
				callbackDispatcher.dispatch(
						PaymentConfig.payCallbackInvoker, "onFetchPayChannelSuccess",
						new Object[] { PaymentConfig.channels });
			} else {
				callbackDispatcher.dispatch(
						PaymentConfig.payCallbackInvoker, "onFetchPayChannelFailure",
						new Object[] { 5, "无可支付通道" });
			}
		} else {
			if (PaymentConfig.payStatus == 0) {

				if (FileUtil.isNetworkAvailable(activity)) {
					this.fetchInitData();
				} else {
					callbackDispatcher.dispatch(
							PaymentConfig.payCallbackInvoker, "onFetchPayChannelFailure",
							new Object[] { 3, "无可用网络" });
					return;
				}
			}
			PaymentConfig.channelsRequested = true;
		}

		return;
	}

	public final void onConfigurationChanged() {
		// Guards against a missing dialogManager before forwarding the configuration change.
		if (PaymentConfig.dialogManager != null) {
			PaymentConfig.dialogManager.onConfigurationChanged();
		}
		FsSdkLog.cp(LOG_TAG, "OnConfigurationChanged logic.");
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "OnConfigurationChangedLogic", "",
				"");
	}

	public final void onCreate() {
		// Rebinds the current activity to the plugin, dialogs and request client; onResume repeats
		// this because the activity may change.
		this.activity = FsSdkBasic.getActivity();
		PaymentConfig.dialogManager.setActivity(activity);
		PaymentConfig.requestClient.setActivity(activity);
		FsSdkLog.cp(LOG_TAG, "OnCreate logic.");
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "OnCreateLogic", "", "");
	}

	public final void onPause() {
		FsSdkLog.cp(LOG_TAG, "OnPause logic.");
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "OnPauseLogic", "", "");
	}

	public final void onResume() {
		this.activity = FsSdkBasic.getActivity();
		PaymentConfig.dialogManager.setActivity(activity);
		PaymentConfig.requestClient.setActivity(activity);

		// Returning to the activity clears skyPayBusy so a new launch is allowed after an external
		// payment screen closes.
		PaymentConfig.skyPayBusy = false;

		// A deferred Alipay launch and a return from network settings each resume on a new thread;
		// the flags are cleared first so each runs once.
		if (PaymentConfig.alipayPending) {
			PaymentConfig.alipayPending = false;

			new AlipayResumeThread(this).start();
		}

		if (PaymentConfig.networkSettingsOpened) {
			PaymentConfig.networkSettingsOpened = false;

			new PluginResumeThread(this).start();
		}

		FsSdkLog.cp(LOG_TAG, "OnResume logic.");
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "OnResumeLogic", "", "");
	}

	public final void onDestroy() {
		// Ends any session first, then PaymentConfig.resetAll clears the wider state.
		this.cleanupSession();
		PaymentConfig.resetAll();

		FsSdkLog.cp(LOG_TAG, "OnDestroy logic.");
		sdkBasic.setDataPoint(activity,
				"freepayment_plugin_v5102", "OnDestroyLogic", "", "");
	}

	/**
	 * On pay success event handler. Saves the used channel as the default
	 * channel first, then notifies success.
	 */
	protected final void handlePaySuccess() {

		SharedPreferences.Editor editor;

		try {
			// The channel used is saved as defaultChannel in PAY_CONFIG so a later selectChannel
			// can pay with it directly; -1 and develop mode are not saved.
			if (-1 != PaymentConfig.channelIndex && !PaymentConfig.developMode) {
				editor = PrefsHelper.getPrefs(activity,
						"PAY_CONFIG",
						Context.MODE_PRIVATE).edit();
				editor.putInt("defaultChannel", PaymentConfig.channelIndex);
				editor.commit();
			}

			// payParam must have a public tradeCode field, written here by reflection; if this or
			// anything after it throws, the exception is only printed and neither onPaySuccess nor
			// cleanupSession runs.
			PaymentConfig.payParam.getClass().getField("tradeCode").set(PaymentConfig.payParam,
					PaymentConfig.clientTradeId);

			callbackDispatcher.dispatch(PaymentConfig.payCallbackInvoker,
					"onPaySuccess", new Object[] { PaymentConfig.payParam });
			this.cleanupSession();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public final void onAlipayInstallCancelled() {
		// Ends the session only when Alipay was the sole channel offered; with several channels
		// the session stays open.
		if (PaymentConfig.payStatus == 2) {
			if (null != channelList && channelList.size() == 1) {
				this.notifyPayFailure(7, "用户取消支付宝安装");
			}
		}
	}

}
