/* Shared helper of the sign-in and push SDK stand-ins (outside code, no SDK class): the device's one local
   account (ids and names hashed from ANDROID_ID, package name and provider), the friend list the run supplies
   (JSON file named by system property signin.friends, [{"id","name","picture", "app":false = not playing}]),
   and delivery on the main looper. */
package standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public final class LocalAccount {

	private static Context sContext;

	private LocalAccount() {
	}

	/** Remembers the application context when given one; answers the last one remembered. */
	public static Context context(Context c) {
		if (c != null) {
			sContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		}
		return sContext;
	}

	/** SHA-256 (hex) of this device, this app and salt. */
	public static String hex(Context c, String salt) {
		String dev = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((dev + "/" + c.getPackageName() + "/" + salt).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, h));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The local account's numeric id at that provider. */
	public static String id(Context c, String provider) {
		return new BigInteger(hex(c, provider), 16).toString().substring(0, 15);
	}

	public static String nickname(Context c, String provider) {
		return "Player" + hex(c, provider + ".name").substring(0, 6).toUpperCase();
	}

	/** A fresh token for a new sign-in. */
	public static String token(Context c, String provider) {
		return hex(c, provider + ".token." + System.nanoTime());
	}

	public static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
	}

	/** The friends the run supplies; empty when signin.friends is unset or unreadable. */
	public static JSONArray friends() {
		String f = System.getProperty("signin.friends");
		if (f == null || f.isEmpty()) return new JSONArray();
		try {
			return new JSONArray(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.w("LocalAccount", "signin.friends " + f + ": " + e);
			return new JSONArray();
		}
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
