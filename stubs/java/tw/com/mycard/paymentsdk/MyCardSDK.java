/* Stand-in for the MyCard payment SDK's tw.com.mycard.paymentsdk.MyCardSDK (outside code): the pay screen answers
 * through the activity's onActivityResult (request code 9999): cancelled (RESULT_CANCELED) unless a test called setPaidForTest(true). */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private static final String TAG = "MyCardSDK";
	private static final int REQUEST_CODE = 9999;
	private static boolean sPaidForTest = false;

	private Activity mActivity;

	/** Test hook: only a test's own call may make the pay screen answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean testMode, String[] authCodes) {
		String authCode = authCodes != null && authCodes.length > 0 ? authCodes[0] : null;
		JSONObject o = new JSONObject();
		final int resultCode = sPaidForTest ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		try {
			if (!sPaidForTest) {
				o.put("returnCode", "0");
				o.put("returnMsg", "The user cancelled the payment.");
			} else if (TextUtils.isEmpty(authCode)) {
				o.put("returnCode", "-1");
				o.put("returnMsg", "AuthCode is required.");
			} else {
				o.put("returnCode", "1");
				o.put("returnMsg", "Success");
				o.put("payResult", "3");
				o.put("facTradeSeq", "T" + System.currentTimeMillis());
			}
			o.put("authCode", authCode == null ? "" : authCode);
			o.put("testMode", testMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Intent data = new Intent();
		data.putExtra(Config.PaySDK_Result, o.toString());
		final Activity activity = mActivity;
		// The pay screen answers through the activity's onActivityResult.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, resultCode, data);
				} catch (Exception e) {
					Log.e(TAG, "pay result not delivered", e);
				}
			}
		});
	}
}
