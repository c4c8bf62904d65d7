/*
 * Stand-in for the billing server: the HTTPS service that the payment plugin's PaymentRequestClient
 * asks (init, devinit, balancepay, tradestatus, clientnotify, devmodel), and the card channel's icon
 * whose URL init hands out. It runs on localhost on the port it is given (0: a free one) with the
 * key that the build makes (javax.net.ssl.keyStore), reads each request (Base64 of UTF-8 JSON) and
 * answers plain JSON {"code": 0, ...} from what it carries. Unpaid and no balance unless a test
 * sets the public fields below.
 */
package com.mellario.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServer implements HttpHandler {
	/** The card channel's icon, kept beside this class; init hands out its URL. */
	private static final String CARD_ICON = "card9.png";

	/** The account's balance in fen; balance pay takes the price from it. */
	public volatile long balance = 0L;
	/** Channel switches sent at init: bit 0 cards, bit 1 Alipay, bit 2 SMS. */
	public volatile int switches = 7;
	/** Trade status: paid or not, and the surplus (fen) credited to the account. */
	public volatile boolean tradePaid = false;
	public volatile long surplus = 0L;
	/** devinit's answer: 0 simulates a paid order in develop mode. */
	public volatile int initState = -1;
	/** Not 0: every request is answered with this error code. */
	public volatile int errorCode = 0;

	public final int port;
	/** The RSA private key (PKCS#8, Base64) that init hands to the plugin for signing. */
	public final String rsaKey;

	private final HttpsServer server;
	private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
	private long lastSkyId = 1000L;

	public BillingServer(int port) throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"));
		try {
			keys.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		rsaKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());

		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
		this.port = server.getAddress().getPort();
	}

	/** How many requests the api (e.g. "init") has had. */
	public int count(String api) {
		AtomicInteger n = counts.get(api);
		return n == null ? 0 : n.get();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String api = exchange.getRequestURI().getPath().substring(1);
		counts.putIfAbsent(api, new AtomicInteger());
		counts.get(api).incrementAndGet();
		if (CARD_ICON.equals(api)) {
			send(exchange, "image/png", readAll(BillingServer.class.getResourceAsStream(CARD_ICON)));
			return;
		}
		JSONObject answer;
		try {
			String json = new String(Base64.getDecoder().decode(new String(readAll(exchange.getRequestBody()), "UTF-8").trim()), "UTF-8");
			answer = answer(api, new JSONObject(json));
		} catch (Exception e) {
			answer = null;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		send(exchange, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized JSONObject answer(String api, JSONObject request) throws JSONException {
		JSONObject answer = new JSONObject().put("code", errorCode);
		if (errorCode != 0) {
			return answer;
		}
		String self = "https://localhost:" + port + "/";
		if ("init".equals(api) || "devinit".equals(api)) {
			// A returning client keeps its sky id and session token.
			long skyId = request.optLong("skyid", 0L);
			if (skyId <= 0L) {
				skyId = ++lastSkyId;
			}
			answer.put("skyid", skyId)
					.put("token", request.optString("token", "tk" + skyId))
					.put("paytoken", "pt" + skyId + "-" + request.optString("appid"))
					.put("balance", balance)
					.put("account", "sky" + skyId)
					.put("cnlorder", "0|1")
					.put("cnlswitch", switches)
					.put("smsprices", "200|400|600|800|1000")
					.put("cards", new JSONArray().put("9|" + self + CARD_ICON + "|充值卡"))
					.put("merchantid", 1001)
					.put("merchantkey", "mk" + request.optString("mid"))
					.put("rsakey", rsaKey)
					.put("partner", "partner1001")
					.put("seller", "seller1001")
					.put("alipaynotify", self + "alipaynotify")
					.put("smsnotify", self + "smsnotify")
					.put("cardnotify", self + "cardnotify")
					.put("skypaycid", "1001");
			if ("devinit".equals(api)) {
				answer.put("initstate", initState);
			}
		} else if ("balancepay".equals(api)) {
			long price = request.getLong("tradeamount");
			if (price > balance) {
				return answer.put("code", 10); // the balance is lower than the price
			}
			balance -= price;
			answer.put("balance", balance);
		} else if ("tradestatus".equals(api)) {
			answer.put("status", !tradePaid ? 8 : surplus > 0L ? 7 : 9).put("surplus", surplus);
		} else if (!"clientnotify".equals(api) && !"devmodel".equals(api)) {
			return null;
		}
		return answer;
	}
}
