/* Plain stand-in for the iFlytek evaluator, a cloud service this project can't have: the members this plug-in calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {

	/** The speech service app that the evaluator can hand its work to. */
	public static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";

	private static SpeechUtility utility;

	private final Context context;

	private SpeechUtility(Context context) {
		this.context = context;
	}

	/** params is "appid=..."; the stand-in asks for no key. */
	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(context);
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Where the service app can be had. */
	public String getComponentUrl() {
		return "market://details?id=" + SERVICE_PACKAGE;
	}
}
