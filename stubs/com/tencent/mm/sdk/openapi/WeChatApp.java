/*
 * Plain stand-in for the WeChat app, behind the IWXAPI of the SDK stand-in. It answers each
 * request as WeChat would, by starting the app's wxapi activity with the response in the intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatApp implements IWXAPI {

	public static final String PACKAGE = "com.tencent.mm";

	/** errCode of the answer to an auth request: 0 granted, -4 denied. */
	public static volatile int authErrCode = 0;

	/** errCode of the answer to a pay request: unpaid (-2) unless a test sets another. */
	public static volatile int payErrCode = -2;

	/** The last request that reached WeChat. */
	public static volatile BaseReq received;

	/** Auth codes given and not yet taken by the app's server. */
	private static final Set<String> codes = ConcurrentHashMap.newKeySet();

	private final Context context;

	private String appId;

	WeChatApp(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** What WeChat's server does for the app's server: true once for each code it gave. */
	public static boolean takeCode(String code) {
		return code != null && codes.remove(code);
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req instanceof SendMessageToWX.Req && !((SendMessageToWX.Req) req).message.mediaObject.checkArgs()) {
			return false;
		}
		received = req;
		int type = req.getType();
		Intent answer = new Intent();
		answer.setClassName(context.getPackageName(),
				context.getPackageName() + (type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra("appId", appId);
		answer.putExtra("type", type);
		answer.putExtra("transaction", req.transaction);
		int errCode = 0;
		if (type == 1) {
			errCode = authErrCode;
			if (errCode == 0) {
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.add(code);
				answer.putExtra("code", code);
			}
			answer.putExtra("state", ((SendAuth.Req) req).state);
		} else if (type == 5) {
			errCode = payErrCode;
		}
		answer.putExtra("errCode", errCode);
		context.startActivity(answer);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("type")) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra("type", 0);
		if (type == 1) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra("code");
			auth.state = intent.getStringExtra("state");
			resp = auth;
		} else if (type == 5) {
			resp = new PayResp();
		} else {
			resp = new SendMessageToWX.Resp();
		}
		resp.errCode = intent.getIntExtra("errCode", 0);
		resp.transaction = intent.getStringExtra("transaction");
		handler.onResp(resp);
		return true;
	}
}
