package com.mellario.free;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.mellario.free.payment.PaymentRequestClient;
import com.mellario.freesky.FreeSkySdk;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Develop mode, as the FreeSky stand-in's develop setting and the URLManager file make it.
 * PaymentConfig reads both once, when its class loads: one more instrumented package gives this
 * class a Robolectric sandbox of its own, where the plugin's classes load afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mellario.server")
public class BillingDevelopTest {
	@Test
	public void developMode() throws Exception {
		BillingTest t = new BillingTest();
		t.setUp();
		String testHost = PaymentRequestClient.TEST_HOST;
		System.setProperty("freesky.develop", "true");
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File file = new File(Environment.getExternalStorageDirectory(), "freesky/URLManager");
			file.getParentFile().mkdirs();
			FileWriter out = new FileWriter(file);
			out.write("{\"PAY_PAYMENT_HOST\":\"localhost:" + t.server.port
					+ "\",\"PAY_PAYMENT_DEV_HOST\":\"localhost:" + t.server.port + "\"}");
			out.close();
			t.init();
			t.pay(400);
			t.touch("短信");
			t.server.initState = 0;
			FreeSkySdk.getInstance().onDestroy();
			t.init();
			t.pay(400);
			t.touch("支付宝");
			assertEquals(Arrays.asList("0 调试模式", "paid"), t.results);
			assertEquals(2, t.server.count("devinit"));
			assertEquals(0, t.server.count("init"));
		} finally {
			System.clearProperty("freesky.develop");
			PaymentRequestClient.TEST_HOST = testHost;
			t.tearDown();
		}
	}
}
