/* Stand-in for the SK planet in-app purchase guide's com.skplanet.dev.guide.helper.ConverterFactory (outside code): JSON text -> Response. */
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {
	public interface Converter {
		Response fromJson(String json);
	}

	public static Converter getConverter() {
		return new Converter() {
			public Response fromJson(String json) {
				try {
					JSONObject r = new JSONObject(json).getJSONObject("result");
					Response resp = new Response();
					resp.result.code = r.getString("code");
					resp.result.message = r.optString("message");
					resp.result.txid = r.optString("txid");
					resp.result.receipt = r.optString("receipt");
					return resp;
				} catch (JSONException e) {
					return null;
				}
			}
		};
	}
}
