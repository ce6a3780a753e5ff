/* Plain stand-in for the WeChat SDK, which no registry serves: the members this plug-in calls. */
package com.tencent.mm.sdk.modelmsg;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	/** A file on this device. */
	public String imagePath;

	@Override
	public boolean checkArgs() {
		return imageData != null ? imageData.length > 0 : imagePath != null && new File(imagePath).isFile();
	}
}
