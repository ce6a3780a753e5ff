/* Plain stand-in for the WeChat SDK, which no registry serves: the members this plug-in calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;

	public String description;

	public byte[] thumbData;

	public IMediaObject mediaObject;

	public interface IMediaObject {

		/** Whether WeChat can show the object: it refuses a message whose object can't be shown. */
		default boolean checkArgs() {
			return true;
		}
	}
}
