/* Stand-in for the MyCard payment SDK's tw.com.mycard.paymentsdk.baseLib.Config (outside code): the result extra's key. */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
}
