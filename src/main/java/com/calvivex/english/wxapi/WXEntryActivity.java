/*
 * Receives the responses that the WeChat SDK routes back to the app and reports them to Unity.
 * onCreate and onNewIntent pass the intent to the IWXAPI built in onCreate, which calls back
 * onResp. Share results go straight to ShareManager. A successful login whose state matches has
 * its code exchanged by UserInfoV2 on a background thread. Every response ends by finishing the
 * Activity.
 */
package com.calvivex.english.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvivex.english.TLog;
import com.calvivex.english.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	private TLog log = TLog.getLogger(WXEntryActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		log.w("tag", "============= onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the newest response when the
		// Activity is reused rather than recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
		log.e("tag", "=============== onNewIntent");
	}

	@Override
	public void onReq(BaseReq req)
	{
		log.e("tag", "===========================req error code: ");
	}

	// 授权分享的结果
	@Override
	public void onResp(final BaseResp resp)
	{
		JSONObject object = new JSONObject();
		try
		{
			// The SDK error code goes in first, so the failed-login branch forwards it unchanged,
			// while the state-mismatch branch overwrites it with 1001.
			object.put("code", resp.errCode);
			// Share results go to OnShareResult as the bare error code string, not JSON, and both
			// branches send the same value.
			if (resp.getType() == 2) // 分享
			{
				if (resp.errCode == 0) // 成功
				{
					UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", String.valueOf(resp.errCode));
					log.e("tag", "=============== share success " + object.toString());
				}
				else
				// 失败
				{
					UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", String.valueOf(resp.errCode));

					log.e("tag", "=============== share failed " + object.toString());
				}
			}
			else if (resp.getType() == 1) // 登录授权
			{
				if (resp.errCode == 0) // 成功
				{
					final SendAuth.Resp res = (SendAuth.Resp) resp;
					// Any state other than this fixed string is reported as code 1001, and no
					// lookup starts.
					if ("boly_english_state".equals(res.state))
					{
						final String code = res.code;
						// UserInfoV2 does network I/O, so it runs in doInBackground; exceptions
						// thrown there are only printed.
						new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								try
								{
									UserInfoV2(code);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								return null;
							}

						}.execute();
					}
					else
					{
						object.put("code", 1001);
						object.put("result", "the state error");

						UnityPlayer.UnitySendMessage("ShareManager", "OnAuthorizeResult", object.toString());

						log.e("tag", "=============== getuerinfo state error " + object.toString());
					}
				}
				else
				// 失败
				{

					UnityPlayer.UnitySendMessage("ShareManager", "OnAuthorizeResult", object.toString());

					log.e("tag", "=============== getuerinfo failed " + object.toString());
				}
			}

		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

		// Runs for every response, including types that match neither branch, so the Activity
		// closes without waiting for the background lookup.
		finish();
	}

	/**
	 * Posts the code and expects JSON with an int "s" and a string "d" that holds nested JSON. If
	 * s is 0 and d is non-empty, it sends code 0 plus openid, nick, unionid and url; any other s
	 * sends 1002. An empty reply, or s of 0 with an empty d, sends nothing. A parse failure or
	 * missing field sends 1002 from the catch.
	 */
	private void UserInfoV2(String code)
	{
		String result = Utils.post("https://api2.service.example/login/userinfo", code);
		log.e("the result is : " + result);
		JSONObject object = new JSONObject();
		if (!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject json = new JSONObject(result);
				int s = json.getInt("s");
				if (s == 0)
				{

					String d = json.getString("d");

					if (!TextUtils.isEmpty(d))
					{
						JSONObject userjson = new JSONObject(d);
						object.put("code", 0);
						object.put("openid", userjson.getString("openid"));
						object.put("nick", userjson.getString("nick"));
						object.put("unionid", userjson.getString("unionid"));
						object.put("url", userjson.getString("url"));

						Utils.sendMessage("OnAuthorizeResult", object.toString());
					}
				}
				else
				{

					object.put("code", 1002);
					object.put("result", "error");
					Utils.sendMessage("OnAuthorizeResult", object.toString());
				}

			}
			catch (Exception e)
			{
				try
				{
					object.put("code", 1002);
					object.put("result", "error");
					Utils.sendMessage("OnAuthorizeResult", object.toString());
				}
				catch (JSONException e1)
				{

					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n"; after a read error it
	 * returns what was read so far.
	 */
	public static String convertStreamToString(InputStream is)
	{
		// Reads the stream line by line and closes it afterwards
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
