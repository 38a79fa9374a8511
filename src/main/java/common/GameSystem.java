/*
 * Bridges Java and the native engine: native methods supply plugin lists, localised strings and
 * exit requests, and they receive dialog clicks and update results. getNetworkState and the JNI
 * class name are plain Java helpers for the native side.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.nortetix.ilovegametw.MiniEmpire;

public class GameSystem {
	/**
	 * Slash form as JNI class lookups take it, so "a.b.C" becomes "a/b/C".
	 */
	public static String getMainClassNameForJNI(){
		return MiniEmpire.class.getName().replace(".", "/");
	}
	
	public static native boolean pluginMonitor();

	public static native String getGamePluginList();
	
	// 对话框回调
	public static native void dialogCallBack(int msg_box_address,
			int button_index);
	
	public static native void exitGame();

	// 获取对应的文字id
	public static native String getLanguage(int string_id);

	
	public static int getNetworkState() {
		return getNetworkState(null);
	}

	// 检测网络状态
	public static int getNetworkState(Context context) {
		int state = 0;
		if (context == null) {
			context = GameActivity.shared;
		}
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				State wifi_state = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (State.CONNECTED == wifi_state) {
					state = 1;
				} else {
					NetworkInfo mobile = manager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE);
					if (mobile != null && State.CONNECTED == mobile.getState()) {
						state = 2;
					}
				}
			}
		}
		return state;
	}
	
	public static native void diffUpdateDone(String file_name);
}
