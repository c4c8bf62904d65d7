package com.mellario.free.payment;

import java.io.IOException;

/**
 * Posts one request to the billing server and leaves its answer.
 */
final class AsyncPostTask implements Runnable {
	private String body;
	private String url;

	AsyncPostTask(PaymentRequestClient client, String body, String url) {
		this.body = body;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpRequestTask.post(url, body);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
