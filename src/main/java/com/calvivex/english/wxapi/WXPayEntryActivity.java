/*
 * Receives payment responses from the WeChat SDK and forwards their result code, handling intents
 * the same way as WXEntryActivity. onCreate and onNewIntent pass the intent to the IWXAPI, which
 * calls back onResp. Only type 5 responses are forwarded, and every response finishes the
 * Activity.
 */
package com.calvivex.english.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvivex.english.TLog;
import com.calvivex.english.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private TLog log = TLog.getLogger(WXPayEntryActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		log.e("pay", "=========WXPayEntryActivity onCreate");
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		log.e("pay", "=========WXPayEntryActivity onNewIntent");
	}

	@Override
	public void onReq(BaseReq req)
	{
		log.e("pay", "=========WXPayEntryActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp)
	{
		log.e("pay", "onResp, errCode = " + resp.errCode);
		// The error code goes to Utils.sendMessage as a plain decimal string under
		// OnPaymentResult; other response types are only logged.
		if (resp.getType() == 5) // 支付
		{
			Utils.sendMessage("OnPaymentResult", String.valueOf(resp.errCode));
		}
		finish();
	}
}
