package com.calvivex.english;

import android.graphics.Bitmap;

import com.calvivex.english.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by WeixinPlugin and the wxapi activities: the app's server, Unity and the share
 * thumbnail.
 */
public class Utils {

	private static TLog log = TLog.getLogger(Utils.class);

	/**
	 * POSTs body as UTF-8 to url and returns the reply's text, or null when the request fails.
	 */
	public static String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("utf-8"));
			out.close();
			return WXEntryActivity.convertStreamToString(conn.getInputStream());
		} catch (IOException e) {
			log.e("post " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Answers go to the Unity object "ShareManager", as WXEntryActivity's own answers do.
	 */
	public static void sendMessage(String method, String text) {
		UnityPlayer.UnitySendMessage("ShareManager", method, text);
	}

	/**
	 * null for a null bmp, as when the share's picture can't be read.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
