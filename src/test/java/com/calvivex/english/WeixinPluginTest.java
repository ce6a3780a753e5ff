/*
 * Drives WeixinPlugin end to end under Robolectric. After each plug-in call, AndroidHost awaits
 * the activity the plug-in started, launches it as WeChat's answer, and awaits what that answer
 * sends to Unity's ShareManager object. WeChatApp keeps the request it last received and supplies
 * the auth error code, while AppServer takes posted orders into a queue and knows the user for an
 * auth code.
 */
package com.calvivex.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WeChatApp;

import example.service.AppServer;
import host.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest {

	private Activity unity;

	private AppServer server;

	/**
	 * Every test starts with a fresh Unity activity and an empty message queue. The plug-in's
	 * static instance is cleared by reflection so getInstance does not hand back the previous
	 * test's object, and authErrCode goes back to 0 after the test that sets it to -4.
	 */
	@Before
	public void setUp() throws Exception {
		unity = AndroidHost.startUnity();
		server = AppServer.start();
		ReflectionHelpers.setStaticField(WeixinPlugin.class, "instance", null);
		WeChatApp.authErrCode = 0;
	}

	@Test
	public void registersAndSeesWhetherWeChatIsInstalled() {
		WeixinPlugin plugin = WeixinPlugin.getInstance();
		assertTrue(plugin.register());
		assertFalse(plugin.isWXAppInstalled());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(unity.getPackageManager()).installPackage(weChat);
		assertTrue(plugin.isWXAppInstalled());
	}

	@Test
	public void logsInWithTheCodeThatWeChatGivesOnce() throws Exception {
		assertTrue(WeixinPlugin.getInstance().getUserInfo());
		Intent answer = AndroidHost.awaitActivity();
		AndroidHost.launch(answer);
		JSONObject result = new JSONObject(AndroidHost.awaitMessage("ShareManager.OnAuthorizeResult"));
		JSONObject user = AppServer.user(answer.getStringExtra("code"));
		assertEquals(0, result.getInt("code"));
		for (String key : new String[] { "openid", "nick", "unionid", "url" }) {
			assertEquals(user.getString(key), result.getString(key));
		}

		// Launching the same answer a second time reuses its code, and the test then expects code
		// 1002.
		AndroidHost.launch(answer);
		assertEquals(1002, new JSONObject(AndroidHost.awaitMessage("ShareManager.OnAuthorizeResult")).getInt("code"));
	}

	@Test
	public void reportsAWrongStateAndADeniedAuth() throws Exception {
		SendAuth.Req req = new SendAuth.Req();
		req.state = "another_state";
		WXAPIFactory.createWXAPI(unity, "YOUR_WECHAT_APP_ID").sendReq(req);
		AndroidHost.launch(AndroidHost.awaitActivity());
		assertEquals(1001, new JSONObject(AndroidHost.awaitMessage("ShareManager.OnAuthorizeResult")).getInt("code"));

		// With authErrCode -4 the reply is the bare {"code":-4}, so WeChat's error code passes
		// through with no user fields.
		WeChatApp.authErrCode = -4;
		WeixinPlugin.getInstance().getUserInfo();
		AndroidHost.launch(AndroidHost.awaitActivity());
		assertEquals("{\"code\":-4}", AndroidHost.awaitMessage("ShareManager.OnAuthorizeResult"));
	}

	@Test
	public void sharesNewsWithAThumbnail() throws Exception {
		File cover = new File(unity.getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WeixinPlugin.getInstance().shareMedia("Apple", "A word a day", "https://english.example/apple",
				cover.toURI().toString(), 1, WeixinPlugin.WXSceneTimeline);
		AndroidHost.launch(AndroidHost.awaitActivity());

		SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatApp.received;
		assertEquals("Apple", req.message.title);
		assertEquals("A word a day", req.message.description);
		assertEquals(WeixinPlugin.WXSceneTimeline, req.scene);
		assertTrue(req.transaction.startsWith("News"));
		assertEquals("https://english.example/apple", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		assertEquals("0", AndroidHost.awaitMessage("ShareManager.OnShareResult"));
	}

	@Test
	public void sharesTextWithoutAPictureAndAnImageFromTheWeb() throws Exception {
		WeixinPlugin.getInstance().shareMedia("Apple", "A word a day", "", null, 0, WeixinPlugin.WXSceneSession);
		AndroidHost.launch(AndroidHost.awaitActivity());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatApp.received;
		assertEquals("A word a day", ((WXTextObject) req.message.mediaObject).text);
		assertNull(req.message.thumbData);
		assertEquals("0", AndroidHost.awaitMessage("ShareManager.OnShareResult"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A loopback HTTP server on a free port (port 0) serves the PNG for shareType 2. The image
		// data must decode to the full 300 width, unlike the 150-pixel thumbnail.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/apple.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		web.start();
		String image = "http://127.0.0.1:" + web.getAddress().getPort() + "/apple.png";
		WeixinPlugin.getInstance().shareMedia("Apple", "A word a day", image, image, 2, WeixinPlugin.WXSceneSession);
		AndroidHost.launch(AndroidHost.awaitActivity());
		web.stop(0);
		byte[] data = ((WXImageObject) ((SendMessageToWX.Req) WeChatApp.received).message.mediaObject).imageData;
		assertEquals(300, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
		assertEquals("0", AndroidHost.awaitMessage("ShareManager.OnShareResult"));
	}

	@Test
	public void paysThePrepayOrderAndReportsAnEmptyOne() throws Exception {
		WeixinPlugin.getInstance().pay("{\"noncestr\":\"n0nce\",\"sign\":\"S1GN\",\"partnerid\":\"p42\","
				+ "\"prepayid\":\"wx77\",\"timestamp\":\"1766000000\"}");
		AndroidHost.launch(AndroidHost.awaitActivity());
		PayReq req = (PayReq) WeChatApp.received;
		assertEquals("n0nce", req.nonceStr);
		assertEquals("S1GN", req.sign);
		assertEquals("p42", req.partnerId);
		assertEquals("wx77", req.prepayId);
		assertEquals("1766000000", req.timeStamp);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("-2", AndroidHost.awaitMessage("ShareManager.OnPaymentResult"));

		// An empty order string gives no payment; OnCreateOrderResult gets err_code 3000 instead.
		WeixinPlugin.getInstance().pay("");
		assertEquals("3000", new JSONObject(AndroidHost.awaitMessage("ShareManager.OnCreateOrderResult")).getString("err_code"));
	}

	@Test
	public void postsTheOrderToTheServer() throws Exception {
		WeixinPlugin.getInstance().unifiedOrder(server.url("/order"), "u42", 7, 2, "wechat", 1);
		JSONObject order = server.orders.poll(60, TimeUnit.SECONDS);
		assertEquals("u42", order.getString("uid"));
		assertEquals(7, order.getInt("gid"));
		assertEquals(2, order.getInt("type"));
		assertEquals("wechat", order.getString("payType"));
		assertEquals(1, order.getInt("device"));
	}
}
