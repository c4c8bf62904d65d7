package com.mellario.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.android.m;
import com.mellario.free.payment.PaymentConfig;
import com.mellario.free.payment.PaymentRequestClient;
import com.mellario.freesky.FreeSkySdk;
import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.server.BillingServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The plugin's paid and unpaid paths against the billing server stand-in, as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * One entry per callback, in order: "paid", "code message", or "id name" per channel.
	 */
	final List<String> results = new ArrayList<String>();
	BillingServer server;
	Activity activity;
	PayOrder order;
	private String host;

	public class Listener implements OnPayListener {
		public void onPaySuccess(PayOrder paid) {
			results.add("paid");
		}

		public void onPayFailure(int code, String message) {
			results.add(code + " " + message);
		}

		public void onFetchPayChannelSuccess(PayChannel[] channels) {
			for (PayChannel channel : channels) {
				results.add(channel.id + " " + channel.name);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new BillingServer(0);
		// OPEN_HOST is static and shared by every test, so it is saved here and restored in
		// tearDown.
		host = PaymentRequestClient.OPEN_HOST;
		PaymentRequestClient.OPEN_HOST = "localhost:" + server.port;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FreeSkySdk.getInstance().init(activity);
	}

	@After
	public void tearDown() {
		// Resuming before onDestroy keeps SkyPay from being left busy for the next test.
		resume();
		FreeSkySdk.getInstance().onDestroy();
		server.stop();
		PaymentRequestClient.OPEN_HOST = host;
	}

	/** The game's onResume, as when it comes back from SkyPay's screen. */
	void resume() {
		FreeSkySdk.getInstance().onResume(activity);
	}

	/** Runs the main looper until done (10 s at most), at least once. */
	void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idling once before the first check lets until(() -> true) still run the UI work just
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			// On timeout the failure shows the results gathered so far.
			assertTrue("timed out, results " + results, System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void init() throws InterruptedException {
		PaymentConfig.resetAll();
		assertEquals(0, FreePaymentReal.init(1.0f));
		resume(); // as a game's start does; frees SkyPay left busy by a test of an earlier class
		// payStatus 2 is the state these tests treat as initialisation finished.
		until(() -> PaymentConfig.payStatus == 2);
	}

	void pay(long fen) throws InterruptedException {
		order = new PayOrder();
		order.orderCode = "o1";
		order.title = "游戏激活";
		order.payAmount = fen;
		order.description = "开通全部关卡";
		// Channel -1 leaves the choice to the plugin: the channel list, the saved default channel
		// or the balance question, as the tests below show.
		assertEquals(0, new FreePaymentReal().pay(-1, order, new Listener()));
		until(() -> true);
	}

	static Dialog top() {
		return ShadowDialog.getLatestDialog();
	}

	static <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(top().getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** The texts of the pay dialog on top. */
	static List<String> shown() {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(TextView.class)) {
			texts.add(view.getText().toString());
		}
		// A dismissed dialog gives an empty list, so shown() is empty once the top dialog closes.
		return top().isShowing() ? texts : new ArrayList<String>();
	}

	/** The back key on the dialog on top. */
	void leave() throws InterruptedException {
		// onBackPressed cancels the dialog and so runs its cancel listener, the same path as its
		// "no" or exit.
		top().onBackPressed();
		until(() -> true);
	}

	/** Touches what shows this text on the dialog on top: a button or a channel. */
	void touch(String text) throws InterruptedException {
		for (TextView view : views(TextView.class)) {
			if (view.getText().toString().equals(text)) {
				// A channel row is a layout holding the title; when that row sits in a ListView
				// the title is a channel and is chosen by item click at its position, otherwise
				// the text view is a button clicked directly.
				View row = (View) view.getParent();
				if (row.getParent() instanceof ListView) {
					ListView list = (ListView) row.getParent();
					int at = list.getPositionForView(row);
					list.performItemClick(row, at, at);
				} else {
					view.performClick();
				}
				until(() -> true);
				return;
			}
		}
		fail(text + " not in " + shown());
	}

	@Test
	public void initReadsTheChannels() throws Exception {
		server.switches = 6;
		init();
		assertEquals(1, server.count("init"));
		assertTrue(Arrays.asList(PaymentConfig.smsPrices).contains("400"));
		// With init done, the channels are reported within this call.
		assertEquals(0, new FreePaymentReal().fetchPayChannels(new Listener()));
		assertEquals(Arrays.asList("0 短信", "1 支付宝"), results);
	}

	@Test
	public void fetchWhileInitIsOut() throws Exception {
		PaymentConfig.resetAll();
		assertEquals(0, FreePaymentReal.init(1.0f));
		// Init is still out here, so the channels arrive only after it ends, hence the wait after
		// the call.
		assertEquals(0, new FreePaymentReal().fetchPayChannels(new Listener()));
		until(() -> PaymentConfig.payStatus == 2);
		assertEquals(Arrays.asList("0 短信", "1 支付宝", "9 充值卡"), results);
	}

	@Test
	public void phoneNotAuthorised() throws Exception {
		// The server refuses init with code 8, and the failure reaches the listener at pay.
		server.errorCode = 8;
		PaymentConfig.resetAll();
		assertEquals(0, FreePaymentReal.init(1.0f));
		pay(400);
		until(() -> results.size() == 1);
		assertEquals(Arrays.asList("8 手机未授权"), results);
	}

	@Test
	public void sms() throws Exception {
		init();
		pay(400);
		assertEquals(Arrays.asList("请支付4.00元", "短信", "支付宝"), shown());
		touch("短信");
		// SkyPay was not set to pay, so the first SMS attempt only toasts error 1 and leaves the
		// list up for another choice.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败！请重试，错误代码：1", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("请支付4.00元", "短信", "支付宝"), shown());
		leave();
		assertEquals(Arrays.asList("7 用户取消支付"), results);

		// Resuming frees SkyPay before the next order.
		resume();
		SkyPayServer.setNextPaid(true);
		pay(400);
		touch("短信");
		until(() -> results.size() == 2);
		assertEquals("paid", results.get(1));
		assertNotNull(order.tradeCode);
		// A paid SMS payment saves channel 0 as defaultChannel in PAY_CONFIG, which the third
		// order uses.
		assertEquals(0, activity.getSharedPreferences("PAY_CONFIG", 0).getInt("defaultChannel", -1));

		// SMS is the default now: it starts at once.
		resume();
		SkyPayServer.setNextPaid(true);
		pay(400);
		until(() -> results.size() == 3);
		assertEquals("paid", results.get(2));
	}

	@Test
	public void alipay() throws Exception {
		init();
		pay(400);
		touch("支付宝");
		until(() -> results.size() == 1);
		// An unpaid Alipay attempt fails with code 7 and an empty message.
		assertEquals("7 ", results.get(0));

		resume();
		m.setNextPaid(true);
		pay(400);
		touch("支付宝");
		until(() -> results.size() == 2);
		assertEquals("paid", results.get(1));
	}

	@Test
	public void cardTopUp() throws Exception {
		server.switches = 1;
		init();
		// Paid at SkyPay, not yet at the billing server: the waiting dialog's second step.
		SkyPayServer.setNextPaid(true);
		pay(0);
		// Step 2 shows once the first tradestatus query finds the trade not yet paid at the
		// billing server.
		until(() -> views(ProgressBar.class).get(0).getProgress() == 2);
		assertEquals(1, server.count("tradestatus"));
		leave();
		assertEquals(Arrays.asList("7 用户取消支付"), results);

		resume();
		SkyPayServer.setNextPaid(true);
		server.tradePaid = true;
		// A surplus of 100 fen is toasted as 1.00 yuan put into the sky1001 account.
		server.surplus = 100;
		pay(0);
		until(() -> results.size() == 2);
		assertEquals("paid", results.get(1));
		assertEquals(2, server.count("tradestatus"));
		assertEquals("已将剩余的1.00元存入您的冒泡账户（sky1001）", ShadowToast.getTextOfLatestToast());
	}

	/** Real decoding: an icon not downloaded yet is no image. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topUpChannelIcons() throws Exception {
		server.switches = 3;
		init();
		pay(0);
		assertEquals(Arrays.asList("请充值", "支付宝", "充值卡"), shown());
		ListView list = views(ListView.class).get(0);
		assertTrue(((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof ImageView);
		// The first row's icon is packed and shows at once; the second appears only after
		// card9.png is downloaded, once.
		until(() -> ((ViewGroup) list.getChildAt(1)).getChildAt(0) instanceof ImageView);
		assertEquals(1, server.count("card9.png"));
		assertEquals(Arrays.asList("请充值", "支付宝", "充值卡"), shown());
	}

	@Test
	public void balance() throws Exception {
		server.balance = 1000;
		init();
		pay(400);
		assertEquals(Arrays.asList("使用冒泡账户余额支付4.00元？\n（当前余额10.00元）", "立即支付", "退出支付"), shown());
		touch("立即支付");
		until(() -> results.size() == 1);
		// 1000 - 400 leaves 600 fen, the 6.00 yuan shown on the next question.
		assertEquals(600, server.balance);

		pay(400);
		assertEquals("使用冒泡账户余额支付4.00元？\n（当前余额6.00元）", shown().get(0));
		touch("退出支付");
		assertEquals(Arrays.asList("paid", "7 用户取消支付"), results);
		// Only the first order reached balancepay; the second was left at the question.
		assertEquals(1, server.count("balancepay"));
	}

	@Test
	public void retryWhenTheServerIsGone() throws Exception {
		server.balance = 1000;
		init();
		// Binding port 0 and closing it gives a port nobody listens on, so the balance request
		// cannot connect and the retry question appears.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		PaymentRequestClient.OPEN_HOST = "localhost:" + port;
		pay(400);
		touch("立即支付");
		until(() -> shown().contains("网络异常，是否重试？"));

		// A server on that same port lets the retry's resend succeed.
		BillingServer back = new BillingServer(port);
		back.balance = 1000;
		touch("是");
		until(() -> results.size() == 1);
		assertEquals(Arrays.asList("paid"), results);
		assertEquals(1, back.count("balancepay"));
		back.stop();

		pay(400);
		touch("立即支付");
		until(() -> shown().contains("网络异常，是否重试？"));
		// Declining the retry fails the order with the request's error 3.
		touch("否");
		assertEquals(Arrays.asList("paid", "3 网络异常"), results);
	}
}
