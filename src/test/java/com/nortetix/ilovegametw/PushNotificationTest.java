/*
 * Checks the game's notifications: the repeating alarm that asks the engine for a local
 * notification, GCM registration and each push type, the skipping of a repeated push id, and the
 * install referrer. Before each test the engine.notification property gives the text the polled
 * engine returns, and the game is launched. The shadows of the notification, alarm and power
 * managers show what was posted, scheduled or held. game.play drives the background, clock, alarm,
 * push and click steps.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmelin.api.Settings;

import common.NotificationReceiver;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	/**
	 * The engine call made when the alarm polls; counting it shows whether a poll happened.
	 */
	private static final String POLL = "ENGINE NotificationReceiver.getNotificationViaHttp()";
	private final GameHarness game = new GameHarness();
	/**
	 * Shadow of the activity's NotificationManager, set in launch.
	 */
	private ShadowNotificationManager notes;

	@Before
	public void launch() throws Exception {
		// Set before launch and cleared after each test, so the text does not carry into other
		// tests.
		System.setProperty("engine.notification", "Your farms need you");
		game.launch();
		notes = shadowOf((NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stop() {
		System.clearProperty("engine.notification");
		game.stop();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// peekNextScheduledAlarm gives null once the alarm is cancelled, which
		// stopNotificationAlarm is checked against.
		return shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private String opens(Notification n) {
		// The class the notification's PendingIntent would start, read from its saved intent.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private void push(String id, String type, String message) throws Exception {
		String pkg = game.activity.getPackageName();
		// A GCM RECEIVE broadcast for this package carrying the id, msgtype and message extras;
		// settle lets the receiver finish.
		game.activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("id", id).putExtra("msgtype", type).putExtra("message", message));
		game.settle();
	}

	/** onStart's NotificationService sets the 5-minute alarm; in the background it asks the engine, which posts. */
	@Test
	public void localNotificationPolling() throws Exception {
		// Set at launch: an elapsed-realtime wakeup alarm every 5 * 60 * 1000 = 300000 ms.
		ShadowAlarmManager.ScheduledAlarm set = alarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, set.type);
		assertEquals(5 * 60 * 1000, set.interval);
		// A poll needs the background and an hour from 08:00 to 22:59, so the clock is set to
		// noon.
		game.play("background");
		game.play("clock 12:00");
		game.clearEngineCalls();
		// message_id is read before the alarm, so the posted notification's id is known;
		// showNotification then posts under id + 1.
		int id = ReflectionHelpers.getStaticField(NotificationReceiver.class, "message_id");
		game.play("alarm");
		assertTrue(game.engineCalls().contains(POLL));
		Notification n = notes.getNotification(id);
		assertEquals("Your farms need you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MiniEmpire.class.getName(), opens(n));
		game.call("showNotification", "Troops ready");
		assertNotNull(notes.getNotification(id + 1));
		// The writable path is the files directory with a trailing slash.
		assertEquals(game.activity.getFilesDir().getAbsolutePath() + "/", game.call("getCocos2dxWritablePath"));
		game.play("foreground");
		// Coming back to the foreground clears every posted notification.
		assertEquals(0, notes.size());
		game.call("stopNotificationAlarm", game.activity);
		assertNull(alarm());
		game.call("startNotificationAlarm", game.activity);
		assertNotNull(alarm());
	}

	/** The engine is asked only in the background and from 08:00 to 22:59. */
	@Test
	public void pollingKeepsQuietHoursAndForeground() throws Exception {
		// 12:30 in the foreground gives no poll. In the background, 07:30 and 23:30 fall outside
		// the hours and 08:30 and 22:30 fall inside them, which makes exactly 2 polls.
		game.play("clock 12:30");
		game.play("alarm");
		game.play("background");
		game.play("clock 07:30");
		game.play("alarm");
		game.play("clock 23:30");
		game.play("alarm");
		assertFalse(game.engineCalls().contains(POLL));
		game.play("clock 08:30");
		game.play("alarm");
		game.play("clock 22:30");
		game.play("alarm");
		assertEquals(2, game.engineCalls().stream().filter(POLL::equals).count());
	}

	/** Login registers with GCM and the server; a push becomes a BigText notification opening the game; unregistering reaches the server. */
	@Test
	public void pushRegistersAndNotifies() throws Exception {
		game.call("login");
		assertTrue(game.server.requests().contains("/api/gcmregister"));
		game.play("push notice \"New event started\"");
		// After login the push is the only notification posted, so it is at index 0.
		Notification n = notes.getAllNotifications().get(0);
		assertEquals("New event started", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(MiniEmpire.class.getName(), opens(n));
		game.sdk("pushUnregister", "x");
		assertTrue(game.server.requests().contains("/api/gcmunregister"));
	}

	/** ticker: a bar over the game; popup: wake lock and showMsg with its image; kill: System.exit. */
	@Test
	public void eachPushType() throws Exception {
		game.play("push ticker \"Maintenance at 10\"");
		// A ticker adds its text to the activity's view tree and posts no notification.
		assertTrue(GameHarness.texts(game.activity.getWindow().getDecorView()).contains("Maintenance at 10"));
		assertEquals(0, notes.size());

		// For a popup with an image path, the image is fetched from the server and the dialog
		// shows the message and its two buttons.
		game.play("push popup \"Double gold\" /img/event.png");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<String> shown = GameHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown.contains("Double gold") && shown.contains("닫기") && shown.contains("보기"));
		assertTrue(game.server.requests().contains("/img/event.png"));
		// The image arrives on a background thread, so until keeps settling until a 64-pixel-wide
		// bitmap shows in the dialog.
		assertTrue(until(() -> showsImage(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
		game.play("click 닫기");
		// Closing releases the wake lock and leaves the game activity on top.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(game.top() == game.activity);

		game.play("push popup \"Come back\"");
		// Drains the activity starts made so far, so the next one read is the one the click makes.
		while (shadowOf(game.activity.getApplication()).getNextStartedActivity() != null) {
		}
		game.play("click 보기");
		Intent open = shadowOf(game.activity.getApplication()).getNextStartedActivity();
		// The started component is an alias whose targetActivity is MiniEmpire.
		assertEquals(MiniEmpire.class.getName(), game.activity.getPackageManager().getActivityInfo(open.getComponent(), 0).targetActivity);

		game.play("push kill \"\"");
		// exitStatus holds the status given to System.exit; a kill push exits with 0.
		assertEquals(Integer.valueOf(0), game.exitStatus);
	}

	/** A push whose id equals the previous one is skipped. */
	@Test
	public void repeatedPushIdIsSkipped() throws Exception {
		push("7", "notice", "first");
		// Only the id is compared: the second push with id 7 changes nothing, while id 8 is
		// handled and its text shows.
		push("7", "notice", "again");
		assertEquals("first", notes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		push("8", "notice", "next");
		assertEquals("next", notes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The referrer is kept in the prefs and sent once after init and once after login, then forgotten. */
	@Test
	public void installReferrer() throws Exception {
		game.play("referrer utm_source=test");
		// The referrer may be found in the IloveGameSDK prefs or already in Settings, so either
		// passes.
		assertTrue("utm_source=test".equals(game.activity.getSharedPreferences("IloveGameSDK", 0).getString("InstallReferral", ""))
				|| "utm_source=test".equals(Settings.get_referrer()));
		// The send runs on a background thread, hence until.
		assertTrue(until(() -> game.server.requests().contains("/api/referrer")));
		game.call("login");
		// the login's send empties the referrer
		assertTrue(until(() -> Settings.get_referrer().isEmpty()));
		List<String> r = game.server.requests();
		// One /api/referrer request comes before /api/login and the last one after it.
		assertTrue(r.indexOf("/api/referrer") < r.indexOf("/api/login") && r.lastIndexOf("/api/referrer") > r.indexOf("/api/login"));
		game.play("wait 6000");
		// Six more seconds bring no new request, so the emptied referrer is not sent again.
		assertEquals(r.size(), game.server.requests().size());
	}

	/** Whether the view tree shows the server's 64x32 image. */
	private static boolean showsImage(View v) {
		// Only a BitmapDrawable that is 64 pixels wide counts.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 64;
		}
		// The loop's ViewGroup test makes any other view that is not such an image end with false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsImage(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Settles until the condition holds (background threads at work), at most 15 s. */
	private boolean until(java.util.function.BooleanSupplier done) throws Exception {
		// The condition is checked before each settle, so one that already holds returns at once.
		// After 15000 ms the last check is returned, which is false if the condition still fails.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			game.settle();
		}
		return done.getAsBoolean();
	}
}
