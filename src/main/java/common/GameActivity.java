/*
 * Hosts the native game engine and exposes static entry points that native code calls to show
 * dialogs, play asset videos, open web views and URLs, keep a persistent device id, schedule
 * notification alarms and start a patch-based package update. The static field shared holds the
 * instance set in onCreate, and most helpers do nothing while it is null; UI work is posted to the
 * main thread. Between onStart and onStop a timer scans running services, processes and tasks
 * every five seconds and ends the game when a name matches the engine's plugin list.
 */
package common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.nortetix.diffupdate.DiffUpdateTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity implements
		SimpleVideoView.OnFinishListener {

	static {
		// Static initialiser, so the native library is loaded once per process when this class is
		// first initialised, before onCreate runs.
		System.loadLibrary("miniempirecpp");
	}

	/**
	 * Current activity instance, set in onCreate and never cleared here, so static helpers reach
	 * the latest created activity.
	 */
	public static GameActivity shared = null;
	/**
	 * Decor view of the window; video and web overlays are added to it inside full-screen
	 * RelativeLayout wrappers and removed together with them.
	 */
	private static ViewGroup viewGroup = null;
	/**
	 * Non-null while a video overlay exists; playMovie refuses to start another until
	 * onVideoFinish clears it.
	 */
	private static SimpleVideoView videoView = null;
	/**
	 * Single reused web view, created by the first webViewShow and cleared by webViewClose.
	 */
	private static WebView web_view = null;

	/**
	 * Built in a static initialiser, so the handler binds to the looper of the thread that
	 * initialises the class; messageBox posts here so the dialog is always built on that thread.
	 */
	private static Handler mMsgHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			AlertDialog mDialog = new AlertDialog.Builder(shared).create();
			mDialog.setCancelable(false);
			// Layout set by messageBox: native dialog address, title, message, first button label,
			// optional second button label.
			Object[] args = (Object[]) msg.obj;
			// Final so both button listeners report to the same native dialog, with button index 0
			// or 1.
			final int msg_box_address = (Integer) args[0];
			mDialog.setTitle((String) args[1]);
			mDialog.setMessage((String) args[2]);
			mDialog.setButton((String) args[3],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GameSystem.dialogCallBack(msg_box_address, 0);
						}
					});
			// A null second label leaves a one-button dialog.
			if (args[4] != null) {
				mDialog.setButton2((String) args[4],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								GameSystem.dialogCallBack(msg_box_address, 1);
							}
						});
			} else {
				mDialog.setButton2(null,
						(DialogInterface.OnClickListener) null);
			}
			mDialog.show();
			return true;
		}});

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so static helpers can use the activity; the decor view is cached for the
		// overlays.
		shared = this;
		viewGroup = (ViewGroup) this.getWindow().getDecorView();
	}
	
	protected void onResume(){
		super.onResume();
		NotificationManager nm = 
			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including those from
		// NotificationReceiver, once the player is back in the game.
		nm.cancelAll();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Time of the last back press that showed the exit toast; zero means none yet.
	 */
	private long backKeyDownTime = 0;

	protected void onStart() {
		super.onStart();
		// Requested on every start; starting an already running service only delivers another
		// start request to it.
		Intent intent = new Intent(this, NotificationService.class);
		startService(intent);
		// Tells alarm broadcasts the game is in the foreground, so they skip fetching
		// notifications.
		NotificationReceiver.background_running = false;
		// 插件监听定时器，onStart时开启
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// First poll after 5000 ms, then every 5000 ms, on the timer's own thread rather than the
		// UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reloaded on every tick, so engine changes apply without restarting the timer;
				// entries are separated by semicolons and compared in lower case.
				gamePluginList = null;
				String pluginList = GameSystem.getGamePluginList();
				pluginList = pluginList.trim().toLowerCase();
				if (!pluginList.equals("")) {
					gamePluginList = pluginList.split(";");
				}
				// An empty list disables the check for this tick only.
				if (gamePluginList == null || gamePluginList.length == 0) {
					return;
				}
				// Service class names, process names and task base package names all go into one
				// lower-cased list to match against.
				ArrayList<String> all_names = new ArrayList<String>();
				ActivityManager manager = (ActivityManager) GameActivity.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> services = manager
						.getRunningServices(Integer.MAX_VALUE);
				for (RunningServiceInfo serv : services) {
					all_names.add(serv.service.getClassName().toLowerCase());
				}
				List<RunningAppProcessInfo> processes = manager
						.getRunningAppProcesses();
				for (RunningAppProcessInfo app : processes) {
					all_names.add(app.processName.toLowerCase());
				}
				List<RunningTaskInfo> tasks = manager
						.getRunningTasks(Integer.MAX_VALUE);
				for (RunningTaskInfo task : tasks) {
					if (task.baseActivity != null) {
						all_names.add(
							task.baseActivity.getPackageName().toLowerCase());
					}
				}
				// Substring match: the key "abc" hits the process "x.abc.y"; empty keys from
				// doubled separators, as in "a;;b", are skipped.
				for (String name : all_names) {
					for (String key : gamePluginList) {
						if (key.equals("")) {
							continue;
						}
						if (name.contains(key)) {
							// only this task stops: the field belongs to the UI thread
							cancel();
							// Asks the native engine to end the game; the return stops scanning
							// after the first match.
							GameSystem.exitGame();
							return;
						}
					}
				}
			}
		}, 5000, 5000);
	}

	// 监听修改器的timer
	private Timer timer = null;

	protected void onStop() {
		// Marks the app as backgrounded, so later alarm broadcasts may fetch notifications.
		NotificationReceiver.background_running = true;
		// 把监听修改器的进程也停掉
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests a 5-6-5 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	// monitor plugin
	String[] gamePluginList = null;

	/**
	 * Exit needs two back presses within 2000 ms: a press at 10000 shows the toast, one at 11500
	 * exits, while one at 12500 would show the toast again and restart the window.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long nowTime = System.currentTimeMillis();
			if (((nowTime - this.backKeyDownTime) > 2000)) {
				// Localised prompt from the engine by string id; null or empty falls back to the
				// built-in English text.
				String pressAgain = GameSystem.getLanguage(7001095);
				if (pressAgain == null || pressAgain.equals("")) {
					pressAgain = "Press the return key again to exit the app.";
				}
				Toast.makeText(this.getApplicationContext(), pressAgain,
						Toast.LENGTH_SHORT).show();
				this.backKeyDownTime = nowTime;
			}else{
				this.finish();
				// Ends the process right after finishing, taking the native engine with it.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callable from any thread: packs the arguments and posts them to mMsgHandler; button clicks
	 * come back through GameSystem.dialogCallBack with the given address.
	 */
	public static void messageBox(int msg_box_address, String title,
			String content, String button_str0, String button_str1) {
		Object[] args = { msg_box_address, title, content, button_str0,
				button_str1 };
		Message mes = new Message();
		mes.obj = args;
		mMsgHandler.sendMessage(mes);
	}

	// video related ---------------------------------------------------------------------------
	public static void playMovie(final String path, final int width,
			final int height) {
		// Ignored while another video is showing or before an activity exists.
		if (shared != null && videoView == null) {
			shared.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutParams params = new LayoutParams(width, height);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					videoView = new SimpleVideoView(shared);
					videoView.setLayoutParams(params);
					videoView.setOnFinishListener(shared);
					try {
						// Drops the first seven characters of path and opens the rest as an asset;
						// an IOException is only printed and the view is still added.
						String s_path = path.substring(7);
						AssetFileDescriptor afd = shared.getAssets().openFd(
								s_path);
						videoView.setVideo(afd);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Full-screen wrapper so CENTER_IN_PARENT centres the width-by-height video;
					// onVideoFinish removes the wrapper as a whole.
					RelativeLayout videoParent = new RelativeLayout(shared);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					videoParent.setLayoutParams(layoutParams);
					videoParent.addView(videoView);
					viewGroup.addView(videoParent);
					// Places the video surface above the game's GL surface.
					videoView.setZOrderMediaOverlay(true);
				}
			});
		}
	}

	/**
	 * Hiding is final: it also calls onVideoFinish, which removes the overlay, so a later call
	 * with true finds no view to show.
	 */
	public static void setMovieVisible(final boolean b) {
		if (shared != null) {
			shared.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (videoView != null) {
						if (b) {
							videoView.setVisibility(SurfaceView.VISIBLE);
						} else {
							videoView.setVisibility(SurfaceView.GONE);
							shared.onVideoFinish();
						}
					}
				}
			});
		}

	}

	@Override
	public void onVideoFinish() {
		if (videoView != null) {
			RelativeLayout parent = (RelativeLayout) videoView.getParent();
			parent.removeAllViews();
			viewGroup.removeView(parent);
			videoView = null;
		}

	}

	// 打开指定的网址
	public static void openUrl(final String url) {
		// Empty URLs are ignored; if no app can open the URL, a toast is shown instead of the
		// exception escaping.
		if (shared != null && url.equals("") == false) {
			shared.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						shared.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(shared.getApplicationContext(),
								"Can not open the browser.", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 返回设备的UUID
	public static String getDeviceUUID() {
		// Reads the id from the private MEAccount preferences, creating and committing one on
		// first call so later calls and restarts return the same value.
		SharedPreferences sp = GameActivity.getContext()
				.getApplicationContext().getSharedPreferences("MEAccount",
						Context.MODE_PRIVATE);
		String strUUID = sp.getString("DeviceUUID", null);
		if (strUUID == null) {
			// 如果没有保存的id时，创建一个id，并且保存起来
			strUUID = makeDeviceUUID();
			Editor editor = sp.edit();
			editor.putString("DeviceUUID", strUUID);
			editor.commit();
		}
		return strUUID;
	}

	// 重新更新本地id
	public static String updateDeviceUUID() {
		// Replaces the stored id with a fresh random UUID, which getDeviceUUID returns from then
		// on.
		SharedPreferences sp = GameActivity.getContext()
				.getApplicationContext().getSharedPreferences("MEAccount",
						Context.MODE_PRIVATE);
		String strUUID = UUID.randomUUID().toString();
		Editor editor = sp.edit();
		editor.putString("DeviceUUID", strUUID);
		editor.commit();
		return strUUID;
	}

	/**
	 * A name-based UUID from the Android ID gives the same value for the same device even after
	 * preferences are cleared; without an Android ID a random UUID is used.
	 */
	private static String makeDeviceUUID() {
		final String androidId = Secure.getString(GameActivity.getContext()
				.getContentResolver(), Secure.ANDROID_ID);
		if (androidId == null) {
			return UUID.randomUUID().toString();
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	/**
	 * Returns the package versionName, or an empty string when the lookup throws.
	 */
	public static String getVersion() {
		String szReturn = "";
		try {
			PackageManager pm = GameActivity.getContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(GameActivity.getContext()
					.getPackageName(), 0);
			szReturn = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return szReturn;
	}

	// 加载网页视图并显示指定的网址
	public static void webViewShow(final String web_url, final int width,
			final int height) {
		// The view and its wrapper are created only once; later calls just resize, re-centre and
		// load the new URL in the same view.
		if (shared != null) {
			shared.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (web_view == null) {
						web_view = new WebView(shared);
						web_view.setHorizontalScrollBarEnabled(false);
						// Transparent so the game stays visible behind the page.
						web_view.setBackgroundColor(Color.TRANSPARENT);
						RelativeLayout webParent = new RelativeLayout(shared);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						webParent.setLayoutParams(layoutParams);
						webParent.addView(web_view);
						viewGroup.addView(webParent);
					}
					LayoutParams params = new LayoutParams(width, height);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					web_view.setLayoutParams(params);
					web_view.loadUrl(web_url);
				}
			});
		}
	}

	// 关闭视图
	public static void webViewClose() {
		// Removes the wrapper and forgets the view, so the next webViewShow builds a new one.
		if (shared != null) {
			shared.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (web_view != null) {
						RelativeLayout parent = (RelativeLayout) web_view
								.getParent();
						parent.removeAllViews();
						viewGroup.removeView(parent);
						web_view = null;
					}
				}
			});
		}
	}

	/**
	 * Repeats every 300000 ms (60 * 1000 * 5, five minutes), first firing five minutes from now on
	 * the elapsed-time clock, and wakes the device if it is asleep.
	 */
	public static void startNotificationAlarm(Context context) {
		PendingIntent pending_intent = getAlarmPendingIntent(context);
		AlarmManager alarm_manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		int frequency = 60 * 1000 * 5;
		alarm_manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + frequency, frequency,
				pending_intent);
	}

	public static void stopNotificationAlarm(Context context) {
		AlarmManager alarm_manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling matches because getAlarmPendingIntent rebuilds an equal intent: same
		// receiver, action and request code 0.
		alarm_manager.cancel(getAlarmPendingIntent(context));
	}

	private static PendingIntent getAlarmPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		// With a fixed action and FLAG_UPDATE_CURRENT, repeated calls reuse one matching
		// PendingIntent instead of creating new ones.
		intent.setAction(NotificationReceiver.class.getName());
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Depth-limited walk from deep 0: root/a/b/c/f.txt is listed, but root/a/b/c/d/g.txt is not,
	 * because folder d would be at deep 4; unreadable folders are skipped.
	 */
	private static void list(File parent_folder, Vector<String> files, int deep) {
		if (deep >= 4) {
			return;
		}
		File[] sub_items = parent_folder.listFiles();
		System.out.println("deep : " + deep + " list file start : "
				+ parent_folder.getAbsolutePath());
		if (sub_items != null) {
			for (File file : sub_items) {
				if (file.isFile()) {
					files.add(file.getAbsolutePath());
				} else {
					list(file, files, deep + 1);
				}
			}
		}
	}

	/**
	 * Uses external storage when mounted, else the app's private files folder, and always ends
	 * with a slash, so "/x/y" becomes "/x/y/".
	 */
	public static String getExternalStorageDirectory() {
		Context context = GameActivity.getContext();
		String path = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : context
				.getFilesDir().getAbsolutePath();
		if (path == null) {
			path = "";
		} else {
			if (path.endsWith("/") == false) {
				path += "/";
			}
		}
		return path;
	}

	/**
	 * Static so the worker thread in updateApk reads the values set by the latest call.
	 */
	private static String diff_path;
	private static String latest_apk_name = "";

	/**
	 * Returns 1 when the background build was started and 0 otherwise; success is reported only
	 * through GameSystem.diffUpdateDone, and failures are just printed.
	 */
	public static int updateApk(String apk_name, String diff_name_path) {
		int ret = 0;
		diff_path = diff_name_path;
		latest_apk_name = "";
		try {
			ApplicationInfo info = getContext().getPackageManager()
					.getApplicationInfo(apk_name, 0);
			// Path of the installed package file used as the old package; an unknown name leaves
			// it empty and the update is skipped.
			latest_apk_name = info.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("diff_name_path:" + diff_path);
		System.out.println("latest_file_apk_str : " + latest_apk_name);
		if (!"".equals(diff_path) && !"".equals(latest_apk_name) && shared!=null) {
			// patching takes long: off the UI thread
			new Thread(new Runnable(){
				@Override
				public void run() {
					DiffUpdateTool tool = new DiffUpdateTool();
					// Output goes to a fixed file name at the external storage root.
					String new_apk_path = Environment
							.getExternalStorageDirectory()
							+ "/MiniEmpire-completed.apk";
					if (tool.MakeNewPackFromPatchAndOldPack(diff_path,
							latest_apk_name, new_apk_path) == false) {
						System.out
								.println("===================================");
						System.out.println("diff result:"
								+ tool.GetReturnMessage());
						System.out
								.println("===================================");
					} else {
						GameSystem.diffUpdateDone(new_apk_path);
					}
				}
			}).start();
			ret = 1;
		}
		return ret;
	}

	/**
	 * Does nothing when the path does not exist; the delete result is ignored.
	 */
	public static void deleteFileWithPath(String file_path) {

		File file = new File(file_path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Resolves file_name against the external storage root, not the app's folders.
	 */
	public static void deleteFileInStorageDirectory(String file_name) {
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ file_name);
		System.out.println("delete file with file name : " + file_name
				+ ", path is : " + Environment.getExternalStorageDirectory()
				+ "/" + file_name);
		if (file.exists()) {
			System.out.println("delete file with file path success . . .");
			file.delete();
		}
	}

	// 退出游戏
	public static void exitTheGame() {
		// Does nothing before an activity exists; otherwise ends the process right after
		// finishing.
		if(shared != null){
			shared.finish();
			System.exit(0);
		}

	}

	/**
	 * Scans every installed package and returns 1 if one has the hard-coded name, else 0.
	 */
	public static int isQQInstalled() {
		int ret = 0;
		PackageManager manager = getContext().getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equals("com.tencent.mobileqq")) {
				ret = 1;
				break;
			}
		}
		return ret;
	}
	/**
	 * Language code of the current configuration locale, for example "en", or an empty string on
	 * failure.
	 */
	public static String getDeviceLanguage() {
		String szLanguage = "";
		try {
			Locale locale = getContext().getResources().getConfiguration().locale;
			szLanguage = locale.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return szLanguage;
	}
}
