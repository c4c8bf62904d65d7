/*
 * Drives FreePaymentReal under Robolectric the way a game would, with the billing host pointed at
 * a localhost port that nothing listens on. setUp registers an activity with the FreeSky host and
 * starts the plugin. Each test then calls pay, fetchPayChannels or the host's lifecycle methods
 * and pumps the main looper with settle until the plugin is idle. Listener callbacks are recorded
 * as strings in results, and the test asserts on them. tearDown resets PaymentConfig's static
 * state and restores OPEN_HOST, so no test leaks into the next.
 */
package com.mellario.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.mellario.free.payment.PaymentConfig;
import com.mellario.free.payment.PaymentRequestClient;
import com.mellario.freesky.FreeSkySdk;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plugin as a game calls it, with no billing host reachable. */
@RunWith(RobolectricTestRunner.class)
public class FreePaymentRealTest {
	/**
	 * Shared by every listener in a test. Entries read "paid", "code message" or "fetch code", in
	 * arrival order.
	 */
	private final List<String> results = new ArrayList<String>();
	private String host;
	private Activity activity;

	public class Listener implements OnPayListener {
		public void onPaySuccess(PayOrder order) {
			results.add("paid");
		}

		public void onPayFailure(int code, String message) {
			results.add(code + " " + message);
		}
	}

	/** What a game hands to fetchPayChannels. */
	public class Fetcher extends Listener {
		public void onFetchPayChannelFailure(int code, String message) {
			results.add("fetch " + code);
		}
	}

	@Before
	public void setUp() throws Exception {
		host = PaymentRequestClient.OPEN_HOST;
		// Binding port 0 takes a free port, and closing it at once leaves a port that refuses
		// connections. OPEN_HOST is static, so the real value is saved in host for tearDown.
		ServerSocket closed = new ServerSocket(0);
		PaymentRequestClient.OPEN_HOST = "localhost:" + closed.getLocalPort();
		closed.close();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the host activity in FsSdkBasic and creates the plugin instance that the lifecycle
		// test later reaches through the host.
		FreeSkySdk.getInstance().init(activity);
		assertEquals(0, FreePaymentReal.init(1.0f));
	}

	@After
	public void tearDown() {
		PaymentConfig.resetAll();
		PaymentRequestClient.OPEN_HOST = host;
	}

	/** Runs the main looper until the init request is answered and count results came. */
	private void settle(int count) throws InterruptedException {
		// Ten-second cap. The do-while always sleeps and idles at least once, even for settle(0)
		// when payStatus is already 0. A timeout does not fail the test by itself; the assertions
		// after it do.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			// Robolectric's main looper runs posted tasks only when idled, so listener callbacks
			// posted there only arrive through this call.
			shadowOf(Looper.getMainLooper()).idle();
		} while ((PaymentConfig.payStatus != 0 || results.size() < count) && System.currentTimeMillis() < end);
	}

	private int pay(String title, long amount) {
		PayOrder order = new PayOrder();
		order.orderCode = "o1";
		order.title = title;
		order.payAmount = amount;
		order.description = "d";
		return new FreePaymentReal().pay(-1, order, new Listener());
	}

	@Test
	public void badOrderFailsAtOnce() throws Exception {
		// Lets setUp's init request end first, so the bad orders below meet an idle plugin.
		settle(0);
		// A null title and a negative amount are each rejected before any request: pay returns -1
		// and one code-9 entry is added.
		assertEquals(-1, pay(null, 400));
		assertEquals(-1, pay("t", -1));
		assertEquals(Arrays.asList("9 参数无效，请检查金额和订单标题", "9 参数无效，请检查金额和订单标题"), results);
		// No init request went out for them.
		assertEquals(0, PaymentConfig.payStatus);
	}

	@Test
	public void noHostFailsThePayment() throws Exception {
		// Paid while init is still out, then again once it failed.
		assertEquals(0, pay("游戏激活", 400));
		settle(1);
		assertEquals(0, pay("游戏激活", 400));
		settle(2);
		// Each payment fails once with code 3, whether it was made while init was out or after
		// init had failed.
		assertEquals(Arrays.asList("3 无法连接服务", "3 无法连接服务"), results);
		assertEquals(0, PaymentConfig.payStatus);
		assertTrue(!PaymentConfig.paying);
	}

	@Test
	public void noHostFailsFetchPayChannels() throws Exception {
		// A return of 0 means only that the fetch started; the failure arrives later through
		// onFetchPayChannelFailure.
		assertEquals(0, new FreePaymentReal().fetchPayChannels(new Fetcher()));
		settle(1);
		// contains rather than equals, so other entries alongside do not fail the test. The list
		// is printed on failure.
		assertTrue(results.toString(), results.contains("fetch 3"));
	}

	@Test
	public void lifecycleReachesThePlugin() throws Exception {
		settle(0);
		FreeSkySdk sdk = FreeSkySdk.getInstance();
		sdk.onCreate(activity);
		sdk.onPause(activity);
		sdk.onResume(activity);
		sdk.onConfigurationChanged(new Configuration());
		// The stub host forwards this to the plugin's onDestroy, which must leave the
		// PaymentConfig fields at the empty values asserted below.
		sdk.onDestroy();
		assertNull(PaymentConfig.plugin);
		assertNull(PaymentConfig.requestClient);
		assertNull(PaymentConfig.dialogManager);
		assertNull(PaymentConfig.payContext);
		assertNull(PaymentConfig.cacheDir);
		assertEquals(-1, PaymentConfig.defaultChannel);
		assertEquals(0, PaymentConfig.payStatus);
	}
}
