/*
 * Small replacement for the app's server (api2.service.example), which this project can't have.
 * It listens on 127.0.0.1, and start() points the plug-in's https://api2.service.example URLs at
 * it: /login/userinfo turns a code that the WeChat stand-in gave into a user, and /order turns
 * the order that unifiedOrder posts into a prepay order.
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WeChatApp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	public static final String HOST = "api2.service.example";

	private static AppServer instance;

	/** Each order that reached /order, as posted. */
	public final BlockingQueue<JSONObject> orders = new LinkedBlockingQueue<JSONObject>();

	private final HttpServer server;

	private AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/login/userinfo", exchange -> answer(exchange, true));
		server.createContext("/order", exchange -> answer(exchange, false));
		server.start();
	}

	/** Starts the server once and sends every https request for HOST to it. */
	public static synchronized AppServer start() throws IOException {
		if (instance == null) {
			instance = new AppServer();
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					if (!HOST.equals(u.getHost())) {
						throw new IOException("no network here for " + u);
					}
					return new URL(instance.url(u.getFile())).openConnection();
				}
			});
		}
		return instance;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The user that a login with this code gets. */
	public static JSONObject user(String code) throws JSONException {
		String id = md5(code);
		return new JSONObject().put("openid", "o" + id.substring(0, 16)).put("unionid", "u" + id.substring(16))
				.put("nick", "learner-" + id.substring(0, 4)).put("url", "https://" + HOST + "/avatar/" + id + ".png");
	}

	private void answer(HttpExchange exchange, boolean login) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject();
		try {
			if (login && !WeChatApp.takeCode(body)) {
				reply.put("s", 40029).put("d", "invalid code");
			} else {
				reply.put("s", 0).put("d", (login ? user(body) : prepay(new JSONObject(body))).toString());
			}
		} catch (JSONException e) {
			reply = new JSONObject();
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject prepay(JSONObject order) throws JSONException {
		orders.add(order);
		String prepayid = "wx" + order.getString("uid") + order.getInt("gid") + order.getInt("type");
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String partnerid = "partner" + order.getInt("device");
		String sign = md5("noncestr=" + noncestr + "&partnerid=" + partnerid + "&prepayid=" + prepayid
				+ "&timestamp=" + timestamp).toUpperCase();
		return new JSONObject().put("noncestr", noncestr).put("sign", sign).put("partnerid", partnerid)
				.put("prepayid", prepayid).put("timestamp", timestamp);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
