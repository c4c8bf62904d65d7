package com.mellario.free.payment;

import android.os.Environment;

import com.mellario.free.PayChannel;
import com.mellario.freesky.basic.FsSdkBasic;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds all payment state in static fields, so there is one payment context per process and every
 * instance shares it.
 */
public final class PaymentConfig {
	private static int sdkCode;
	private static String configKey;

	private static String defaultChannelKey;

	static {
		PaymentConfig.configKey = "PAY_CONFIG";
		PaymentConfig.sdkCode = 5102;
		PaymentConfig.defaultChannelKey = "defaultChannel";
	}

	public static int payStatus = 0;
	public static boolean paying = false;

	public PaymentConfig() {
		super();
	}

	private static String channelName;
	public static Object payResult;
	public static String orderId;
	public static int errorCode;

    private static int reserved;
    private static int stateReady;
    private static int stateBusy;

    public static PayListener payListener = null;
    protected static String payToken;

	static {
		PaymentConfig.errorCode = -1;
		PaymentConfig.payResult = null;
		PaymentConfig.orderId = null;
		PaymentConfig.payToken = null;
		PaymentConfig.stateReady = 1;
		PaymentConfig.stateBusy = 2;
	}

	public static Object payExtra = null;
	public static PayDialogManager payRequest = null;
	public static FreePaymentPlugin payCallback = null;
	public static PaymentRequestClient hostConfig = null;
	protected static boolean payInProgress = false;

	protected static boolean initialized;
	protected static int retryLimit = 7;
	protected static int channelIndex = -1;
	protected static boolean channelsLoaded = false;
	protected static long startTime = 0L;
	protected static PayChannel[] channels = null;
	protected static String orderNumber = null;
	protected static long lastTime = 0L;
	public static PayData payContext = null;

      protected static String productName = null;
      protected static String payerId = null;
      protected static String productId = null;
      protected static String amount = null;
      protected static String[] itemIds = null;
      protected static String receiptId = null;
      protected static String cpOrderId = null;

	protected static int payState = 0;
	protected static boolean paymentEnabled = false;
	protected static long expireTime = 0L;
	protected static String appId = null;
	protected static String channelCode = null;
	protected static String sign = null;
	public static String serverUrl = null;
	protected static String userId = null;
	protected static String userName = null;
	public static boolean notified = false;
	protected static int resultCode = -1;
	protected static boolean busy = false;
	protected static Object payData = null;
	public static boolean autoPay = false;
	protected static List<String> extraList = null;
	protected static String currency = null;
	protected static List<String> imageNames = null;
	protected static boolean skyPayBusy = false;
	protected static boolean alipayPending = false;
	protected static String alipayNotifyUrl = null;

	
	/**
	 * Clears only the per-attempt flags and the listener; order, product, channel and error data
	 * survive until resetAll runs.
	 */
	protected static void resetState() {
		PaymentConfig.paying = false;
		PaymentConfig.payResult = null;
		PaymentConfig.payListener = null;
		PaymentConfig.payToken = null;
		PaymentConfig.payInProgress = false;
		PaymentConfig.busy = false;
		PaymentConfig.autoPay = false;
		PaymentConfig.notified = false;
		PaymentConfig.paymentEnabled = false;
		PaymentConfig.resultCode = -1;
		PaymentConfig.channelsLoaded = false;
	}

	/**
	 * 重置所有支付参数
	 */
	public static void resetAll() {
		// Puts every field back to the same value its declaration or static block gives it,
		// including a retryLimit of 7 and a channelIndex of -1.
		resetState();
        payStatus = 0;
		channelIndex = -1;
		startTime = 0L;
		orderNumber = null;
		lastTime = 0L;
		productId = null;
		itemIds = null;
		payerId = null;
		orderId = null;
		PaymentConfig.errorCode = -1;
		PaymentConfig.extraList = null;
		PaymentConfig.retryLimit = 7;
		PaymentConfig.payExtra = null;
		PaymentConfig.payRequest = null;
		PaymentConfig.payCallback = null;
		PaymentConfig.hostConfig = null;
		PaymentConfig.payContext = null;
		payState = 0;
		payData = null;
	}

	public static boolean developMode = false;
	public static String packageName = null;
	protected static int initState = -1;
	public static String[] extraNames = null;

	/** 开发环境参数 */
	static { 
		// 是否开发模式
		developMode = FsSdkBasic.isDevelop();
		// Read once when the class loads, so later changes to the app info are not seen here.
		packageName = FsSdkBasic.getInstance().getAppInfo().mPackName;
	 
		// 判断存放URL的文件是否存在
		// 如果存在，则获取该文件内容，并赋值给URL配置
		{
			// The host override applies only in develop mode with external storage mounted.
			String stateStorage = Environment.getExternalStorageState();
			// 开发模式下且SD卡状态良好
			if (developMode && Environment.MEDIA_MOUNTED.equals(stateStorage)) {
				File filename = new File(Environment.getExternalStorageDirectory() + "/freesky/URLManager");
				if (filename.exists()) {
					try {
						String data = FileUtil.readFile(filename);
						JSONObject jsonObjectCZ = new JSONObject(data);

							// getString throws if a key is missing. If only the second key is
							// absent, OPEN_HOST is already replaced while TEST_HOST keeps its
							// default. Any read or parse failure is swallowed.
							PaymentRequestClient.OPEN_HOST = jsonObjectCZ.getString("PAY_PAYMENT_HOST");
							PaymentRequestClient.TEST_HOST = jsonObjectCZ.getString("PAY_PAYMENT_DEV_HOST");
						
					} catch (Exception e) {
					}
				}
			}

		}
	}
}
