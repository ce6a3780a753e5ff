/* Plain stand-in for the WeChat SDK, which no registry serves: the members this plug-in calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public String transaction;

	/** 1 auth, 2 share, 5 pay. */
	public abstract int getType();
}
