/* Stand-in for the SK planet in-app purchase plugin's com.skplanet.dodo.IapResponse (outside code): the response content. */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private byte[] mContent;

	IapResponse(String content) {
		mContent = content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return mContent.length;
	}

	public String getContentToString() {
		return new String(mContent, StandardCharsets.UTF_8);
	}
}
