/*
 * Holds the payment module's shared state as static fields: SDK constants, the current order and
 * channel selection, account data, and references to the dialog manager, plugin and request
 * client. The static initializers run in declaration order when the class is first touched. The
 * last one reads the app's package name and develop flag from FsSdkBasic and, in develop mode,
 * overrides the PaymentRequestClient hosts from a file. resetState clears the flags of one payment
 * attempt, and resetAll calls it before also clearing account, channel and collaborator
 * references.
 */
package com.mellario.free.payment;

import android.os.Environment;

import com.mellario.free.PayChannel;
import com.mellario.freesky.basic.FsSdkBasic;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class PaymentConfig {
	private static int sdkCode;
	private static String configKey;

	private static String defaultChannelKey;

	static {
		// These three values are set only here; neither reset method changes them.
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
	public static Object payParam;
	public static String cacheDir;
	public static int defaultChannel;

    private static int reserved;
    private static int stateReady;
    private static int stateBusy;

    public static OrderParams orderParams = null;
    protected static String clientTradeId;

	static {
		// payParam, cacheDir and clientTradeId start out null and defaultChannel starts at -1.
		// stateReady and stateBusy get 1 and 2, while reserved keeps the default 0 because nothing
		// assigns it.
		PaymentConfig.defaultChannel = -1;
		PaymentConfig.payParam = null;
		PaymentConfig.cacheDir = null;
		PaymentConfig.clientTradeId = null;
		PaymentConfig.stateReady = 1;
		PaymentConfig.stateBusy = 2;
	}

	public static Object payCallbackInvoker = null;
	public static PayDialogManager dialogManager = null;
	public static FreePaymentPlugin plugin = null;
	public static PaymentRequestClient requestClient = null;
	protected static boolean mobileNetOpened = false;

	protected static boolean initialized;
	protected static int channelSwitches = 7;
	protected static int channelIndex = -1;
	protected static boolean channelsRequested = false;
	protected static long skyId = 0L;
	protected static PayChannel[] channels = null;
	protected static String token = null;
	protected static long balance = 0L;
	public static PayData payContext = null;

      protected static String channelOrder = null;
      protected static String payToken = null;
      protected static String offeredChannels = null;
      protected static String cardNotifyUrl = null;
      protected static String[] cards = null;
      protected static String accountName = null;
      protected static String skyPayChannelId = null;

	protected static int merchantId = 0;
	protected static boolean networkSettingsOpened = false;
	protected static long surplus = 0L;
	protected static String merchantKey = null;
	protected static String alipayPartner = null;
	protected static String alipaySeller = null;
	public static String serverUrl = null;
	protected static String rsaKey = null;
	protected static String smsNotifyUrl = null;
	public static boolean notified = false;
	protected static int requestedChannel = -1;
	protected static boolean busy = false;
	protected static Object account = null;
	public static boolean autoPay = false;
	protected static List<String> extraList = null;
	protected static String currency = null;
	protected static List<String> imageNames = null;
	protected static boolean skyPayBusy = false;
	protected static boolean alipayPending = false;
	protected static String alipayNotifyUrl = null;

	
	/**
	 * Clears only what belongs to one payment attempt (order, trade id, requested channel and the
	 * paying, busy, notified and autoPay flags). Token, balance, cards and the collaborator
	 * references stay in place.
	 */
	protected static void resetState() {
		PaymentConfig.paying = false;
		PaymentConfig.payParam = null;
		PaymentConfig.orderParams = null;
		PaymentConfig.clientTradeId = null;
		PaymentConfig.mobileNetOpened = false;
		PaymentConfig.busy = false;
		PaymentConfig.autoPay = false;
		PaymentConfig.notified = false;
		PaymentConfig.networkSettingsOpened = false;
		PaymentConfig.requestedChannel = -1;
		PaymentConfig.channelsRequested = false;
	}

	/**
	 * 重置所有支付参数
	 */
	public static void resetAll() {
		// Puts every field back to the same value its declaration or static block gives it,
		// including channelSwitches 7 and channelIndex -1.
		resetState();
        // Only resetAll clears payStatus, so the last status stays readable after a per-attempt
        // resetState.
        payStatus = 0;
		channelIndex = -1;
		skyId = 0L;
		token = null;
		balance = 0L;
		offeredChannels = null;
		cards = null;
		payToken = null;
		cacheDir = null;
		PaymentConfig.defaultChannel = -1;
		PaymentConfig.extraList = null;
		PaymentConfig.channelSwitches = 7;
		PaymentConfig.payCallbackInvoker = null;
		PaymentConfig.dialogManager = null;
		PaymentConfig.plugin = null;
		PaymentConfig.requestClient = null;
		PaymentConfig.payContext = null;
		merchantId = 0;
		account = null;
	}

	public static boolean developMode = false;
	public static String packageName = null;
	protected static int initState = -1;
	public static String[] smsPrices = null;

	/** 开发环境参数 */
	static { 
		// 是否开发模式
		developMode = FsSdkBasic.isDevelop();
		// This runs during class initialization, so FsSdkBasic's instance and app info must be
		// available before any PaymentConfig member is first used.
		packageName = FsSdkBasic.getInstance().getAppInfo().mPackName;
	 
		// 判断存放URL的文件是否存在
		// 如果存在，则获取该文件内容，并赋值给URL配置
		{
			String stateStorage = Environment.getExternalStorageState();
			// 开发模式下且SD卡状态良好
			if (developMode && Environment.MEDIA_MOUNTED.equals(stateStorage)) {
				File filename = new File(Environment.getExternalStorageDirectory() + "/freesky/URLManager");
				if (filename.exists()) {
					try {
						String data = FileUtil.readFile(filename);
						JSONObject jsonObjectCZ = new JSONObject(data);

							// getString throws when a key is absent, and the empty catch swallows
							// it. If PAY_PAYMENT_HOST is present but PAY_PAYMENT_DEV_HOST is
							// missing, OPEN_HOST is already replaced while TEST_HOST keeps its
							// value. An unreadable file or invalid JSON changes neither host.
							PaymentRequestClient.OPEN_HOST = jsonObjectCZ.getString("PAY_PAYMENT_HOST");
							PaymentRequestClient.TEST_HOST = jsonObjectCZ.getString("PAY_PAYMENT_DEV_HOST");
						
					} catch (Exception e) {
					}
				}
			}

		}
	}
}
