/*
 * Runs one billing request off the UI thread: post sends the body over HTTPS and returns the reply
 * text, and run parses it as JSON, copies the fields for its request type into PaymentConfig's
 * static fields and reports to the client's handler. The message starts out as a connection
 * failure and becomes success only once the server's code is 0 and the fields were read, so every
 * exception leaves a failure message. Exactly one message is sent per run.
 */
package com.mellario.free.payment;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one request to the billing server, reads the answer into PaymentConfig and answers the
 * client's handler: what 1 answered (arg1 the type; arg2 the trade status for type 8), what 2 failed
 * (arg1 the type; arg2 3 cannot connect, 4 answer unreadable, else the server's error code).
 */
final class HttpRequestTask implements Runnable {
	private PaymentRequestClient client;
	private int type;
	private String body;
	private String url;

	HttpRequestTask(PaymentRequestClient client, int type, String body, String url) {
		this.client = client;
		this.type = type;
		this.body = body;
		this.url = url;
	}

	/** POSTs the body as text and returns the answer. */
	static String post(String url, String body) throws IOException {
		// The url must be an https one for this cast to hold.
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		// Ten seconds each to connect and to wait for data; a timeout surfaces as an IOException,
		// which run reports as 3.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/plain");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// For an HTTP error status getInputStream throws an IOException, so such replies are
			// also reported as cannot connect (3).
			InputStream in = connection.getInputStream();
			try {
				return new String(FileUtil.readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public void run() {
		// Defaults to what 2, arg1 the type, arg2 3; only the branches below change it.
		Message msg = client.handler.obtainMessage(2, type, 3);
		try {
			JSONObject answer = new JSONObject(post(url, body));
			int code = answer.getInt("code");
			// A nonzero server code is passed through as arg2, e.g. code 8 reaches the plugin as
			// failure 8.
			if (code != 0) {
				msg.arg2 = code;
			} else {
				// read runs before what becomes 1, so a missing field throws and the message stays
				// a failure with arg2 4, though PaymentConfig fields read before it are already
				// overwritten.
				read(answer);
				msg.what = 1;
				if (type == 8) {
					// For type 8 arg2 carries the trade status instead of an error code.
					msg.arg2 = answer.getInt("status");
				}
			}
		} catch (IOException e) {
			msg.arg2 = 3;
		} catch (JSONException e) {
			msg.arg2 = 4;
		}
		client.handler.sendMessage(msg);
	}

	/**
	 * Only types 2, 4 and 8 store anything; any other type leaves PaymentConfig unchanged.
	 */
	private void read(JSONObject answer) throws JSONException {
		if (type == 2) {
			PaymentConfig.skyId = answer.getLong("skyid");
			PaymentConfig.token = answer.getString("token");
			PaymentConfig.payToken = answer.getString("paytoken");
			PaymentConfig.balance = answer.getLong("balance");
			PaymentConfig.accountName = answer.getString("account");
			PaymentConfig.channelOrder = answer.getString("cnlorder");
			PaymentConfig.channelSwitches = answer.getInt("cnlswitch");
			// One string split on '|', e.g. "200|400" gives {"200", "400"}.
			PaymentConfig.smsPrices = answer.getString("smsprices").split("\\|");
			JSONArray cards = answer.getJSONArray("cards");
			PaymentConfig.cards = new String[cards.length()];
			for (int i = 0; i < cards.length(); i++) {
				PaymentConfig.cards[i] = cards.getString(i);
			}
			PaymentConfig.merchantId = answer.getInt("merchantid");
			PaymentConfig.merchantKey = answer.getString("merchantkey");
			PaymentConfig.rsaKey = answer.getString("rsakey");
			PaymentConfig.alipayPartner = answer.getString("partner");
			PaymentConfig.alipaySeller = answer.getString("seller");
			PaymentConfig.alipayNotifyUrl = answer.getString("alipaynotify");
			PaymentConfig.smsNotifyUrl = answer.getString("smsnotify");
			PaymentConfig.cardNotifyUrl = answer.getString("cardnotify");
			PaymentConfig.skyPayChannelId = answer.getString("skypaycid");
			// initstate is required only in develop mode; otherwise the reply need not carry it.
			if (PaymentConfig.developMode) {
				PaymentConfig.initState = answer.getInt("initstate");
			}
		} else if (type == 4) {
			PaymentConfig.balance = answer.getLong("balance");
		} else if (type == 8) {
			// optLong gives 0 when surplus is absent, so a type 8 reply without it still succeeds.
			PaymentConfig.surplus = answer.optLong("surplus");
		}
	}
}
