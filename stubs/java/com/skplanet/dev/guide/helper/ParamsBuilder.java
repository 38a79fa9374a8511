/* Stand-in for the SK planet in-app purchase guide's com.skplanet.dev.guide.helper.ParamsBuilder (outside code): builds a request message (JSON text). */
package com.skplanet.dev.guide.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {
	private JSONObject mParams = new JSONObject();

	public ParamsBuilder put(String key, String value) {
		try {
			mParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String build() {
		return mParams.toString();
	}
}
