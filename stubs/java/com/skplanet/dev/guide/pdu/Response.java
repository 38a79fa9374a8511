/* Stand-in for the SK planet in-app purchase guide's com.skplanet.dev.guide.pdu.Response (outside code): a converted payment response. */
package com.skplanet.dev.guide.pdu;

public class Response {
	public Result result = new Result();

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}

	@Override
	public String toString() {
		return "Response [code=" + result.code + ", message=" + result.message + ", txid=" + result.txid + "]";
	}
}
