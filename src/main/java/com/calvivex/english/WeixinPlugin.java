/*
 * Bridges a Unity game to the WeChat SDK for login, sharing and payment through one lazily created
 * instance that holds the IWXAPI handle. Sharing turns the caller's strings and integer codes into
 * a SendMessageToWX request on a background AsyncTask, fetching a thumbnail and sometimes the
 * image itself over the network before sending. Payment takes prepay JSON, fills a PayReq and
 * sends it, reporting failures back to Unity as an OnCreateOrderResult message. A separate call
 * posts order details to a server and only logs the reply.
 */
package com.calvivex.english;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPlugin {

	private Context mContext;

	private IWXAPI api;
	/**
	 * Scene codes passed as the type argument of shareMedia and copied straight into the request's
	 * scene.
	 */
	public static final int WXSceneSession = 0;
	public static final int WXSceneTimeline = 1;

	private static final int THUMB_SIZE = 150;

	private TLog log = TLog.getLogger(WeixinPlugin.class);

	private WeixinPlugin(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
	}

	private static WeixinPlugin instance;

	/**
	 * Whichever getInstance overload runs first fixes the context the API is created with; a later
	 * call's context is ignored. This overload uses Unity's current activity.
	 */
	public static WeixinPlugin getInstance() {
		if (instance == null) {
			instance = new WeixinPlugin(UnityPlayer.currentActivity);
		}
		return instance;
	}

	public static WeixinPlugin getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinPlugin(context);
		}
		return instance;
	}

	public boolean register() {
		return api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public boolean isWXAppInstalled() {

		return api.isWXAppInstalled();
	}

	/**
	 * The returned flag only tells whether sendReq accepted the authorization request, not whether
	 * the user granted it.
	 */
	public boolean getUserInfo() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "boly_english_state";
		return api.sendReq(req);
	}

	public void shareMedia(final String title, final String des,
			final String url, final String mediaUrl, int shareType, int type) {

		// shareType is an ordinal of ShareType, so 0 is Text and 2 is Image; a value outside 0 to
		// 4 throws here on the caller's thread before any task starts.
		final ShareType share = ShareType.values()[shareType];
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The request is built here because it downloads the thumbnail, and for a web
				// image the picture too, which would block the calling thread. The boolean from
				// sendReq is dropped.
				SendMessageToWX.Req req = getReq(title, des, url, mediaUrl,
						type, share);
				api.sendReq(req);
				return null;
			}
		}.execute();
	}

	private SendMessageToWX.Req getReq(String title, String des, String url,
			String mediaUrl, int type, ShareType share) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = getMsg(title, des, url, mediaUrl, share);
		// The transaction is the share type's name followed by the current millisecond count, for
		// example "News" and 12345 giving "News12345".
		req.transaction = buildTransaction(share.toString());
		req.message = msg;
		req.scene = type;
		return req;
	}

	private WXMediaMessage getMsg(String title, String des, String url,
			String mediaUrl, ShareType share) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = getMediaObject(share, url, des);
		msg.title = title;
		msg.description = des;
		// The thumbnail comes from mediaUrl, which can differ from the url being shared.
		msg.thumbData = Utils.bmpToByteArray(extractThumb(mediaUrl), true);
		return msg;
	}

	private WXMediaMessage.IMediaObject getMediaObject(ShareType type, String url, String des) {
		WXMediaMessage.IMediaObject mediaObject = null;
		switch (type) {
		case Text:
			// Text shares carry des as their body and ignore url.
			mediaObject = new WXTextObject();
			((WXTextObject) mediaObject).text = des;
			break;
		case News:
			mediaObject = new WXWebpageObject();
			((WXWebpageObject) mediaObject).webpageUrl = url;
			break;
		case Image:
			WXImageObject imageObj = new WXImageObject();
			if (isFromWeb(url)) {
				// WeChat reads imagePath as a local file, so a web image is sent as its data
				try (InputStream in = new URL(url).openStream()) {
					imageObj.imageData = Utils.bmpToByteArray(BitmapFactory.decodeStream(in), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				imageObj.imagePath = url;
			}
			mediaObject = imageObj;
			break;
		case Video:
			WXVideoObject videoObj = new WXVideoObject();
			videoObj.videoUrl = url;
			mediaObject = videoObj;
			break;
		case Music:
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = url;
			mediaObject = music;
			break;
		}
		return mediaObject;
	}

	/**
	 * content must be the prepay JSON. Parsing and sending run off the calling thread; content that
	 * can't be read is reported to Unity like an empty one.
	 */
	public void pay(String content) {
		try {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// payReqV3 already catches every Exception and reports it to Unity itself.
						payReqV3(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void unifiedOrder(final String url, String id, int gid, int type,
			String payType, int device) {
		// Body posted to url; a failed put only prints a trace, and the post still goes ahead with
		// whatever keys were set.
		final JSONObject map = new JSONObject();
		try {
			map.put("uid", id);
			map.put("gid", gid);
			map.put("type", type);
			map.put("payType", payType);
			map.put("device", device);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// getBytes uses the platform default charset and the bytes are decoded as
						// UTF-8, which returns the same text when the default is UTF-8, as on
						// Android. The reply is only logged; nothing here starts a payment from
						// it.
						String result = Utils.post(url, new String(map
								.toString().getBytes(), "utf-8"));
						log.e("unified result: " + result);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void payReqV2(String url, String body) {
		try {

			String content = Utils.post(url, body);

			JSONObject unityResult = new JSONObject();
			if (!TextUtils.isEmpty(content)) {
				JSONObject baseResult = new JSONObject(content);
				int s = baseResult.getInt("s");
				if (s == 0) {
					String d = baseResult.getString("d");
					JSONObject json = new JSONObject(d);
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";

					req.nonceStr = json.getString("noncestr");
					req.sign = json.getString("sign");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = "Sign=WXPay";

					boolean result = api.sendReq(req);
					log.e("pay", "=================pay result " + result);
				} else {
					log.e("pay", "pay error : " + s);
					unityResult.put("err_code", s);
					unityResult.put("err_code_des", "Error by server");
					Utils.sendMessage("OnCreateOrderResult",
							unityResult.toString());
				}
			} else {
				log.e("pay", "服务器错误！！");
				unityResult.put("err_code", "3000");
				unityResult.put("err_code_des", "Server Error!");
				Utils.sendMessage("OnCreateOrderResult", unityResult.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.sendMessage("OnCreateOrderResult", "{\"err_code\":\"3000\",\"err_code_des\":\"Server Error!\"}");
		}
	}

	private void payReqV3(String content) {
		try {

			JSONObject unityResult = new JSONObject();
			if (!TextUtils.isEmpty(content)) {
				// All five keys noncestr, sign, partnerid, prepayid and timestamp must be present;
				// a missing one throws JSONException, which lands in the catch below and sends the
				// same 3000 error as empty content.
				JSONObject json = new JSONObject(content);
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.nonceStr = json.getString("noncestr");
				req.sign = json.getString("sign");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.timeStamp = json.getString("timestamp");
				// packageValue is fixed to "Sign=WXPay" and not read from the JSON.
				req.packageValue = "Sign=WXPay";
				// On success nothing is sent to Unity; the send result is only logged.
				boolean result = api.sendReq(req);
				log.e("pay", "=================pay result " + result);
			} else {
				log.e("pay", "服务器错误！！");
				unityResult.put("err_code", "3000");
				unityResult.put("err_code_des", "Server Error!");
				Utils.sendMessage("OnCreateOrderResult", unityResult.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.sendMessage("OnCreateOrderResult", "{\"err_code\":\"3000\",\"err_code_des\":\"Server Error!\"}");
		}
	}

	/**
	 * Does a blocking network read on the calling thread. The result is stretched to 150x150
	 * regardless of aspect ratio, or null when url gives no picture.
	 */
	private Bitmap extractThumb(String url) {
		Bitmap bmp = null;
		try (InputStream in = new URL(url).openStream()) {
			bmp = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// decodeStream gives null for bytes that are not an image, and a failed read leaves bmp
		// null too, so both cases end here.
		if (bmp == null) {
			return null;
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		// createScaledBitmap may hand back the source itself when no scaling is needed
		if (thumbBmp != bmp) {
			bmp.recycle();
		}
		log.e("tag", "============ extractThumb " + url);
		return thumbBmp;
	}

	private boolean isFromWeb(String path) {
		return path.startsWith("http://") || path.startsWith("https://");
	}

	private String buildTransaction(final String type) {
		// A null type gives only the millisecond count; getReq always passes a non-null enum name.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder().append(type)
						.append(System.currentTimeMillis()).toString();
	}

	/**
	 * shareMedia looks constants up by ordinal, so reordering or inserting one changes what each
	 * integer from Unity means.
	 */
	public static enum ShareType {
		Text, News, Image, Video, Music;
	}
}
