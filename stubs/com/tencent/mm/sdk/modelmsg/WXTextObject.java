/* Plain stand-in for the WeChat SDK, which no registry serves: the members this plug-in calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	@Override
	public boolean checkArgs() {
		return text != null && !text.isEmpty();
	}
}
