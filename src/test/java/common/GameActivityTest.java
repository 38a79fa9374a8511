/*
 * Tests GameActivity's calls from the engine through the harness: message boxes, movies, web
 * views, URLs, device facts, storage, APK patching, exit paths and the plugin monitor. Engine
 * callbacks are recorded as "ENGINE ..." lines. engine() checks for one, and engineSoon polls for
 * calls made on other threads. Overlays are read as the first child of each decor child after
 * index 0. Each test launches first and then clears engine calls, so calls made during launch are
 * not counted.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.nortetix.ilovegametw.GameHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final GameHarness game = new GameHarness();

	@Before
	public void launch() throws Exception {
		game.launch();
		game.clearEngineCalls();
	}

	@After
	public void stop() {
		// engine.plugins is a JVM-wide system property, and clearing it keeps the plugin list from
		// reaching later tests.
		System.clearProperty("engine.plugins");
		game.stop();
	}

	private boolean engine(String call) throws Exception {
		return game.engineCalls().contains("ENGINE " + call);
	}

	/** The views of that class the game put over itself. */
	private List<View> overlays(Class<?> cls) {
		List<View> out = new ArrayList<>();
		ViewGroup decor = (ViewGroup) game.activity.getWindow().getDecorView();
		// Index 0 is skipped. Every later decor child is treated as a wrapper whose first child is
		// the overlay itself.
		for (int i = 1; i < decor.getChildCount(); i++) {
			View v = ((ViewGroup) decor.getChildAt(i)).getChildAt(0);
			if (cls.isInstance(v)) {
				out.add(v);
			}
		}
		return out;
	}

	/**
	 * The overlay must be exactly w × h and carry CENTER_IN_PARENT.
	 */
	private static void assertCentred(View v, int w, int h) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertEquals(w, p.width);
		assertEquals(h, p.height);
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}

	@Test
	public void messageBoxTellsTheEngineTheButton() throws Exception {
		game.play("messageBox 4242 Title \"Go on?\" Yes No");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The box cannot be cancelled, so a button is the only way out. No reports index 1
		// together with the box id 4242.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(Arrays.asList("Title", "Go on?", "Yes", "No"), GameHarness.texts(d.getWindow().getDecorView()));
		game.play("click No");
		assertTrue(engine("GameSystem.dialogCallBack(4242, 1)"));
	}

	@Test
	public void messageBoxWithoutSecondButtonHasOne() throws Exception {
		// "null" as the second button leaves a single button, and OK reports index 0.
		game.play("messageBox 7 Notice Saved OK null");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Notice", "Saved", "OK"), GameHarness.texts(d.getWindow().getDecorView()));
		game.play("click OK");
		assertTrue(engine("GameSystem.dialogCallBack(7, 0)"));
	}

	@Test
	public void moviePlaysCentredAndGoes() throws Exception {
		// Every media source reports a 1000 ms duration, so a wait of 1100 ms plays the movie to
		// its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		game.play("playMovie assets/placeholder.mp4 320 240");
		game.play("playMovie assets/placeholder.mp4 100 100");
		// A second playMovie while one is showing adds no view, and the first keeps its 320 × 240
		// size.
		assertEquals(1, overlays(SimpleVideoView.class).size());
		SimpleVideoView v = (SimpleVideoView) overlays(SimpleVideoView.class).get(0);
		assertCentred(v, 320, 240);
		// the surface appears: the asset plays to its end and the view goes
		v.surfaceCreated(v.getHolder());
		game.play("wait 1100");
		assertTrue(overlays(SimpleVideoView.class).isEmpty());
		game.play("playMovie assets/placeholder.mp4 320 240");
		// setMovieVisible false removes the view, not only hides it.
		game.play("setMovieVisible false");
		assertTrue(overlays(SimpleVideoView.class).isEmpty());
	}

	@Test
	public void openUrlOpensTheBrowser() throws Exception {
		GameActivity.openUrl("http://127.0.0.1/news");
		// openUrl posts its work to the main looper, so idle must run before the started intent
		// can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/news", i.getDataString());
	}

	@Test
	public void openUrlEmptyOrWithoutBrowser() throws Exception {
		GameActivity.openUrl("");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, which
		// leads to the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		game.play("openUrl http://127.0.0.1/");
		assertEquals("Can not open the browser.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceFacts() throws Exception {
		Secure.putString(game.activity.getContentResolver(), Secure.ANDROID_ID, "a1b2c3d4");
		// The UUID is the name-based UUID of the ANDROID_ID bytes. It is kept once made, so
		// changing ANDROID_ID afterwards does not change it.
		String id = UUID.nameUUIDFromBytes("a1b2c3d4".getBytes()).toString();
		assertEquals(id, game.call("getDeviceUUID"));
		Secure.putString(game.activity.getContentResolver(), Secure.ANDROID_ID, "other");
		assertEquals(id, game.call("getDeviceUUID"));
		// updateDeviceUUID replaces the value with a new one, stored under DeviceUUID in the
		// MEAccount preferences.
		String fresh = (String) game.call("updateDeviceUUID");
		assertNotEquals(id, fresh);
		assertEquals(fresh, game.call("getDeviceUUID"));
		assertEquals(fresh, game.activity.getSharedPreferences("MEAccount", 0).getString("DeviceUUID", null));
		assertEquals("1.0", game.call("getVersion"));
		assertEquals("en", game.call("getDeviceLanguage"));
		assertEquals(0, game.call("isQQInstalled"));
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(game.activity.getPackageManager()).installPackage(qq);
		assertEquals(1, game.call("isQQInstalled"));
		// The state is 2 by default, 1 with wifi connected, and 0 with wifi off and no mobile info
		// at all.
		assertEquals(2, game.call("getNetworkState"));
		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, game.call("getNetworkState"));
		// a tablet with no mobile radio, its wifi off
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, game.call("getNetworkState"));
		assertEquals("com/nortetix/ilovegametw/MiniEmpire", game.call("getMainClassNameForJNI"));
	}

	@Test
	public void webViewShowsCentredAndCloses() throws Exception {
		game.play("webViewShow http://127.0.0.1/board 400 300");
		WebView web = (WebView) overlays(WebView.class).get(0);
		assertCentred(web, 400, 300);
		assertEquals("http://127.0.0.1/board", shadowOf(web).getLastLoadedUrl());
		game.play("webViewClose");
		assertTrue(overlays(WebView.class).isEmpty());
	}

	@Test
	public void storagePathAndDeletes() throws Exception {
		// Without mounted storage the path is filesDir plus "/"; once the state is mounted, it
		// becomes the external root plus "/".
		assertEquals(game.activity.getFilesDir() + "/", game.call("getExternalStorageDirectory"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		assertEquals(root + "/", game.call("getExternalStorageDirectory"));
		File a = new File(root, "a.dat"), b = File.createTempFile("old", ".dat");
		assertTrue(a.createNewFile());
		game.call("deleteFileInStorageDirectory", "a.dat");
		game.call("deleteFileWithPath", b.getPath());
		assertFalse(a.exists() || b.exists());
	}

	@Test
	public void updateApkPatchesTheInstalledPackage() throws Exception {
		String pkg = game.activity.getPackageName();
		// An unknown package or an empty patch path returns 0, and no engine call is made.
		assertEquals(0, game.call("updateApk", "com.example.unknown", "/tmp/x.patch"));
		assertEquals(0, game.call("updateApk", pkg, ""));
		assertTrue(game.engineCalls().isEmpty());
		// Robolectric installs the package as its resources file: a real old package
		byte[] old = Files.readAllBytes(new File(game.activity.getPackageManager().getApplicationInfo(pkg, 0).sourceDir).toPath());
		// The new package is the old one plus three zero bytes. bsdiff builds patch p, and
		// applying p to the installed package must give exactly these bytes in made.
		byte[] now = Arrays.copyOf(old, old.length + 3);
		File dir = Files.createTempDirectory("diff").toFile(), made = new File(Environment.getExternalStorageDirectory(), "MiniEmpire-completed.apk");
		Files.write(new File(dir, "old").toPath(), old);
		Files.write(new File(dir, "new").toPath(), now);
		assertEquals(0, new ProcessBuilder("bsdiff", "old", "new", "p").directory(dir).start().waitFor());
		// The call returns 1 at once, and diffUpdateDone with the output path arrives later from
		// another thread.
		assertEquals(1, game.call("updateApk", pkg, dir + "/p"));
		assertTrue(engineSoon("GameSystem.diffUpdateDone(" + made + ")"));
		assertArrayEquals(now, Files.readAllBytes(made.toPath()));
		// the package found by the call before is not patched when this lookup fails
		assertEquals(0, game.call("updateApk", "com.example.unknown", dir + "/p"));
		game.clearEngineCalls();
		Files.write(new File(dir, "bad").toPath(), "not a patch".getBytes());
		// A file that is not a patch still returns 1. The failure reaches the engine as
		// GetReturnMessage, and diffUpdateDone is never sent.
		assertEquals(1, game.call("updateApk", pkg, dir + "/bad"));
		assertTrue(engineSoon("DiffUpdateTool.GetReturnMessage()"));
		assertFalse(game.engineCalls().toString().contains("diffUpdateDone"));
		// the new package goes into a pipe that is read a second later: the UI thread does not wait for it
		made.delete();
		// made becomes a FIFO, so the write blocks until the reader opens it after sleeping one
		// second.
		assertEquals(0, new ProcessBuilder("mkfifo", made.getPath()).start().waitFor());
		AtomicBoolean read = new AtomicBoolean();
		Thread reader = new Thread(() -> {
			try {
				Thread.sleep(1000);
				read.set(true);
				Files.readAllBytes(made.toPath());
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		game.clearEngineCalls();
		assertEquals(1, GameActivity.updateApk(pkg, dir + "/p"));
		// read still being false shows that updateApk returned inside the reader's one-second
		// sleep.
		assertFalse(read.get());
		// The join waits up to 10 s for the reader to drain the pipe, after which diffUpdateDone
		// must follow.
		reader.join(10000);
		assertTrue(engineSoon("GameSystem.diffUpdateDone(" + made + ")"));
	}

	/** Waits for an engine call made on another thread. */
	private boolean engineSoon(String call) throws Exception {
		// Polls up to 35 × 200 ms = 7 s, then checks one last time.
		for (int i = 0; i < 35 && !engine(call); i++) {
			Thread.sleep(200);
		}
		return engine(call);
	}

	@Test
	public void exitTheGameFinishesAndExits() throws Exception {
		game.play("exitTheGame");
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		game.play("back");
		// The toast text is fetched from the engine through GameSystem.getLanguage before it is
		// shown.
		assertTrue(engine("GameSystem.getLanguage(7001095)"));
		assertEquals("Press the return key again to exit the app.", ShadowToast.getTextOfLatestToast());
		// After 2.1 s the first press no longer counts, so the next back only toasts again. A
		// third press within two seconds of it exits with 0.
		Thread.sleep(2100);
		game.play("back");
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(game.exitStatus);
		game.play("back");
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void pluginMonitorEndsTheGameOnAMatch() throws Exception {
		// The list is split on ";". The one running service has SpeedHack, an entry in that list,
		// inside its class name.
		System.setProperty("engine.plugins", "gamecih;SpeedHack");
		RunningServiceInfo s = new RunningServiceInfo();
		s.service = new ComponentName("com.example", "com.example.SpeedHackService");
		shadowOf((ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(s));
		game.play("background");
		game.clearEngineCalls();
		Thread.sleep(5500);
		// After 5.5 s in the background no exitGame has been sent. Returning to the foreground
		// brings it within engineSoon's wait.
		assertFalse(engine("GameSystem.exitGame()"));
		game.play("foreground");
		assertTrue(engineSoon("GameSystem.exitGame()"));
	}
}
