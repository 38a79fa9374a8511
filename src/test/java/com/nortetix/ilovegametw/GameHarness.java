/*
 * Runs MiniEmpire under Robolectric against a game server started for each harness, and acts out
 * what the device would do around it. Tests and scripts reach the program in three ways: call
 * invokes an engine-facing static method by name, sdk invokes a method on the SDK instance, and
 * play parses a script line that may also send pushes, fire alarms, move the lifecycle, click,
 * wait or set the clock. Every entry point ends in settle, which pumps the main looper, the SDK's
 * HTTP thread, started services and started activities until nothing more happens. Engine calls
 * are written to a temporary file named by the engine.log property. launch must run before most
 * steps, and stop must run last.
 */
package com.nortetix.ilovegametw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.api.common.IloveApi;

import common.GameActivity;
import common.GameSystem;
import common.NotificationReceiver;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the parts of the device, the host and the game engine around MiniEmpire, for the start
 * and the tests: the game-server stand-in, the activity's lifecycle, engine calls by name, and the
 * broadcasts, alarms, services and activities that Android would run.
 */
public class GameHarness {
	/**
	 * Searched in this order; the first public static non-native method with the right name and
	 * argument count wins, so a name in an earlier class hides the same name in a later one.
	 */
	static final Class<?>[] ENGINE_TARGETS = { MiniEmpire.class, GameActivity.class, GameSystem.class, NotificationReceiver.class };
	static final Path ENGINE_LOG;
	static {
		try {
			ENGINE_LOG = Files.createTempFile("engine", ".log");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Set when the class loads, so the path is in place before any harness launches the
		// program.
		System.setProperty("engine.log", ENGINE_LOG.toString());
	}

	public GameServer server;
	public ActivityController<MiniEmpire> controller;
	public MiniEmpire activity;
	/**
	 * Activities the harness started, oldest first; the last one is the top, and a finished one
	 * hands its result to the one below it, or to activity when none is left.
	 */
	private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();
	/**
	 * mToasts and mDialogs count what report has already printed; mPushId numbers push messages
	 * from 1 for each harness.
	 */
	private int mToasts, mDialogs, mPushId;
	private List<String> mViews = new ArrayList<>();
	/**
	 * Identity set: a notification object is printed once, while a new object with equal content
	 * is printed again.
	 */
	private final Set<Object> mSeen = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * The zone at construction time, put back by stop after a clock line has changed it.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	/**
	 * The device's web engine (robolectric.properties names it for every WebView): each http(s)
	 * page that is loaded starts and finishes, posted on the main looper; a javascript: URL runs
	 * the page's script and loads no page.
	 */
	@Implements(WebView.class)
	public static class DeviceWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url, java.util.Map<String, String> headers) {
			if (url != null && url.matches("(?i)https?:.*")) {
				performSuccessfulPageLoadClientCallbacks();
			} else {
				performNoPageLoadClientCallbacks();
			}
			// The shadow still records the URL, which report prints through getLastLoadedUrl.
			super.loadUrl(url, headers);
		}
	}

	/** Starts the game-server stand-in with an app configuration and points the HTTP stand-in at it. */
	public GameHarness(String config) {
		server = GameServer.start(config);
		// A system property, so the port of the most recently built harness is the one every later
		// request uses.
		System.setProperty("ilovegame.server", "127.0.0.1:" + server.getPort());
	}

	public GameHarness() {
		// The file named by server.config, or the default file, passes through config, which may
		// lay it over the default.
		this(config(System.getProperty("server.config", "stubs/server/apps.json")));
	}

	/** A file without "base": stubs/server/apps.json with that file's "apps" entries in place of its own, as a new file. */
	static String config(String file) {
		try {
			JSONObject over = new JSONObject(new String(Files.readAllBytes(Path.of(file))));
			// A file with a base key counts as a full configuration and is returned unchanged,
			// with no new file.
			if (over.has("base")) {
				return file;
			}
			JSONObject config = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/server/apps.json"))));
			JSONObject apps = over.getJSONObject("apps");
			for (java.util.Iterator<String> it = apps.keys(); it.hasNext();) {
				String token = it.next();
				// Entries are replaced per token: a token in both files takes the override's whole
				// entry, and every other token keeps the default one.
				config.getJSONObject("apps").put(token, apps.get(token));
			}
			Path out = Files.createTempFile("apps", ".json");
			Files.write(out, config.toString().getBytes());
			return out.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** stubs/server/apps.json with these keys laid over the app configuration of that token, as a new file. */
	public static String configWith(String token, String keys) throws Exception {
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/server/apps.json"))));
		// getJSONObject throws when the token has no entry, so configWith only changes apps that
		// already exist.
		JSONObject app = config.getJSONObject("apps").getJSONObject(token);
		JSONObject over = new JSONObject(keys);
		for (java.util.Iterator<String> it = over.keys(); it.hasNext();) {
			String key = it.next();
			// Keys are replaced one at a time, so the app's other keys stay; for {"logintype":4}
			// only logintype changes.
			app.put(key, over.get(key));
		}
		Path file = Files.createTempFile("apps", ".json");
		Files.write(file, config.toString().getBytes());
		return file.toString();
	}

	/** Builds MiniEmpire as a freshly started process would, and lets its init request finish. */
	public MiniEmpire launch() throws Exception {
		// Clearing the SDK's static instance makes the activity build a new one, as a restarted
		// process would.
		Field sdk = IloveApi.class.getDeclaredField("ilovegame");
		sdk.setAccessible(true);
		sdk.set(null, null);
		// a new process also has a new HTTP client (its token is the manifest's again)
		ReflectionHelpers.setStaticField(com.solmelin.api.Ilovegame.class, "httpClient", null);
		// and sets up push again at its first login
		ReflectionHelpers.setStaticField(com.solmelin.api.Ilovegame.class, "is_pushStartup", false);
		// Settings is cleared after the statics and before the activity is built, so nothing from
		// the previous test reaches the new activity's init.
		Settings.clear();
		// setup runs create, start, post-create, resume and makes the activity visible.
		controller = Robolectric.buildActivity(MiniEmpire.class).setup();
		activity = controller.get();
		// settle waits for the init request sent during setup, so launch returns only once it has
		// been answered.
		settle();
		return activity;
	}

	public void stop() {
		// The zone goes back first, so a failing server stop cannot leave the next test with a
		// shifted clock.
		TimeZone.setDefault(mZone);
		server.stop();
		if (controller != null) {
			controller.close();
		}
		// the process ends: its referral thread stops, its HTTP thread finishes what it was given
		// and goes, so it can't answer into the next test
		if (IloveApi.getInstance() != null) {
			ReflectionHelpers.setField(IloveApi.getInstance(), "mIsRunning", false);
		}
		ExecutorService executor = httpExecutor();
		if (executor != null) {
			// shutdown lets queued requests finish; waiting up to 10 s keeps their answers out of
			// the next test, and an interrupt during the wait is passed on rather than dropped.
			executor.shutdown();
			try {
				executor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public interface Step {
		void run() throws Exception;
	}

	/** What the program and the stand-ins print while the step runs. */
	public static String printed(Step step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			step.run();
		} finally {
			// Restored in finally, so a failing step still gives System.out back; its captured
			// text is then lost, because the exception propagates.
			System.setOut(out);
		}
		// Decoded with the same UTF-8 the PrintStream wrote.
		return b.toString("UTF-8");
	}

	/**
	 * Runs the main looper, started services and activities until nothing more happens. Each round
	 * waits until every request handed to the SDK's HTTP client so far has answered (its answers
	 * then wait on the main looper); the program's other threads get quiet rounds of 60 ms.
	 */
	public void settle() throws Exception {
		// Counts consecutive rounds in which nothing ran; any busy round resets it to 0.
		int quiet = 0;
		// Ends after four quiet rounds in a row or after 20 s in all, whichever comes first; at 60
		// ms per round, even an idle program costs about 240 ms.
		for (long end = System.currentTimeMillis() + 20000; quiet < 4 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			ExecutorService http = httpExecutor();
			if (http != null && !http.isShutdown()) {
				// the client runs its requests in order on one thread: an empty task behind them runs last
				http.submit(() -> { }).get(20, TimeUnit.SECONDS);
			}
			// The non-short-circuit | runs both each round, even when a service was started.
			boolean busy = runServices() | runActivities();
			// A round also counts as busy when the looper got new work from HTTP answers, services
			// or activities during the round.
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			Thread.sleep(60);
		}
	}

	/** The executor of the SDK's HTTP client, if the process has one. */
	private static ExecutorService httpExecutor() {
		Object http = ReflectionHelpers.getStaticField(Ilovegame.class, "httpClient");
		// A null client gives null, and settle then skips the HTTP wait.
		return http == null ? null : ReflectionHelpers.getField(http, "mExecutor");
	}

	private boolean runServices() throws Exception {
		// Runs one started service per call, so a chain of starts is worked off over several
		// settle rounds.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return false;
		}
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (IntentService.class.isAssignableFrom(cls)) {
			// An IntentService handles its intent on the test thread and is destroyed; any other
			// service is created, started with flags 0 and startId 1, and stays alive.
			Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
		} else {
			Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
		return true;
	}

	/** Starts what an activity asked for, and hands a finished activity's result back to its caller. */
	private boolean runActivities() throws Exception {
		boolean busy = false;
		for (Activity from : openActivities()) {
			// Only one pending start per activity is taken each round; a second one waits for the
			// next round.
			ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
			if (started == null) {
				continue;
			} else if (started.intent.getComponent() == null) {
				System.out.println("DEVICE opens " + started.intent.getAction() + " " + started.intent.getData());
				continue;
			}
			String name = started.intent.getComponent().getClassName();
			try {
				// an activity-alias starts its target
				ActivityInfo info = from.getPackageManager().getActivityInfo(started.intent.getComponent(), 0);
				name = info.targetActivity != null ? info.targetActivity : name;
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			}
			Class<?> cls = Class.forName(name);
			// A start of MiniEmpire reuses the running activity instead of building a second one.
			if (cls == MiniEmpire.class) {
				System.out.println("ACTIVITY MiniEmpire brought to the front");
				continue;
			}
			System.out.println("ACTIVITY " + cls.getSimpleName() + " started");
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), started.intent).setup();
			// The caller and the request code are recorded so the started activity can return a
			// result; the code travels as the harness.requestCode extra, which is part of the
			// request intent rebuilt below.
			shadowOf(c.get()).setCallingActivity(from.getComponentName());
			c.get().getIntent().putExtra("harness.requestCode", started.requestCode);
			mOpened.add(c);
			busy = true;
		}
		// Iterates a copy, because finished activities are removed from mOpened inside the loop.
		for (ActivityController<? extends Activity> c : new ArrayList<>(mOpened)) {
			Activity a = c.get();
			if (a.isFinishing()) {
				mOpened.remove(c);
				ShadowActivity s = shadowOf(a);
				System.out.println("ACTIVITY " + a.getClass().getSimpleName() + " finished: result " + s.getResultCode());
				Intent request = new Intent(a.getIntent());
				// The result goes to whatever is on top after the removal, or to MiniEmpire when
				// nothing is left, which need not be the activity that made the request.
				Activity caller = mOpened.isEmpty() ? activity : mOpened.get(mOpened.size() - 1).get();
				shadowOf(caller).receiveResult(request.setComponent(a.getComponentName()), s.getResultCode(), s.getResultIntent());
				busy = true;
			}
		}
		return busy;
	}

	private List<Activity> openActivities() {
		List<Activity> list = new ArrayList<>();
		// MiniEmpire is always first, so its start requests are handled before those of the
		// activities above it.
		list.add(activity);
		for (ActivityController<? extends Activity> c : mOpened) {
			list.add(c.get());
		}
		return list;
	}

	public Activity top() {
		// The most recently started activity that is still open, else MiniEmpire.
		return mOpened.isEmpty() ? activity : mOpened.get(mOpened.size() - 1).get();
	}

	/** Engine calls and SDK answers the run printed since the last call. */
	public List<String> engineCalls() throws Exception {
		// Reads the whole file on every call; lines build up until clearEngineCalls empties it.
		return Files.readAllLines(ENGINE_LOG);
	}

	public void clearEngineCalls() throws Exception {
		Files.write(ENGINE_LOG, new byte[0]);
	}

	/** Calls the engine-facing static method of that name, as the engine does, and settles. */
	public Object call(String name, Object... args) throws Exception {
		for (Class<?> cls : ENGINE_TARGETS) {
			for (Method m : cls.getMethods()) {
				int mod = m.getModifiers();
				// Only the argument count is compared, not the parameter types, so the first
				// method with that count must accept what convert makes.
				if (m.getName().equals(name) && Modifier.isStatic(mod) && !Modifier.isNative(mod) && m.getParameterCount() == args.length) {
					// Static methods are invoked with a null target.
					Object result = m.invoke(null, convert(m.getParameterTypes(), args));
					settle();
					return result;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Calls a public method of the SDK instance; handlers and listeners print what they receive. */
	public Object sdk(String name, Object... args) throws Exception {
		Object api = IloveApi.getInstance();
		// Unlike call, instance methods of the SDK class are matched, including those inherited
		// from Object, by name and count alone.
		for (Method m : api.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				Object result = m.invoke(api, convert(m.getParameterTypes(), args));
				settle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Turns script words into typed arguments by parameter type. A non-String argument, or any
	 * argument for a String parameter, passes through, with the word null turning into null. Other
	 * strings are parsed: int, Integer, short and boolean by value, a Context becomes the top
	 * activity, a response handler or Object a printing handler labelled with the word, JSONObject
	 * by parsing, an enum by constant name, a List by commas, and any other interface a logging
	 * proxy.
	 */
	private Object[] convert(Class<?>[] types, Object[] args) throws Exception {
		Object[] out = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			Class<?> t = types[i];
			String s = String.valueOf(a);
			if (!(a instanceof String) || t == String.class) {
				// Only the exact word null becomes null, so a String parameter cannot receive the
				// text null.
				out[i] = "null".equals(a) ? null : a;
			} else if (t == int.class || t == Integer.class) {
				out[i] = Integer.parseInt(s);
			} else if (t == short.class) {
				out[i] = Short.parseShort(s);
			} else if (t == boolean.class) {
				// parseBoolean gives false for anything other than true in any case, so a misspelt
				// word does not raise an error.
				out[i] = Boolean.parseBoolean(s);
			} else if (Context.class.isAssignableFrom(t)) {
				out[i] = top();
			} else if (t == ILoveResponseHandler.class || t == Object.class) {
				out[i] = printingHandler(s);
			} else if (t == JSONObject.class) {
				out[i] = new JSONObject(s);
			} else if (t.isEnum()) {
				out[i] = enumValue(t, s);
			} else if (List.class.isAssignableFrom(t)) {
				// split keeps empty items between commas but drops trailing ones: a,,b gives [a, ,
				// b], while a,b, gives [a, b].
				out[i] = new ArrayList<>(Arrays.asList(s.split(",")));
			} else if (t.isInterface()) {
				// The proxy prints each callback with its arguments and answers false for boolean
				// methods and null for all others.
				out[i] = Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] { t }, (p, m, a2) -> {
					System.out.println("CALLBACK " + t.getSimpleName() + "." + m.getName() + (a2 == null ? "()" : Arrays.toString(a2)));
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
			} else {
				out[i] = a;
			}
		}
		return out;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> t, String s) {
		// The raw Class cast lets Enum.valueOf take a class known only at run time; an unknown
		// constant name throws IllegalArgumentException.
		return Enum.valueOf((Class) t, s);
	}

	/** An SDK response handler that prints what it receives. */
	public static ILoveResponseHandler printingHandler(final String label) {
		return new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				System.out.println("SDK " + label + " onSuccess(" + statusCode + ", " + result + ")");
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				System.out.println("SDK " + label + " onFailure(" + statusCode + ", " + result + ")");
			}
		};
	}

	/** The status the program gave System.exit in a play() line; the exit is caught, not run. */
	public Integer exitStatus;

	/** Plays one line of a script: an engine call, an SDK call, or what the device would do. */
	@SuppressWarnings("removal")
	public void play(String line) throws Exception {
		SecurityManager was = System.getSecurityManager();
		exitStatus = null;
		// This manager allows everything except System.exit, which it turns into a recorded status
		// and a SecurityException, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			playLine(line);
		} catch (Exception e) {
			// Once an exit has been recorded, any exception is dropped, including the one
			// checkExit threw; without an exit it propagates.
			if (exitStatus == null) {
				throw e;
			}
		} finally {
			if (exitStatus != null) {
				System.out.println("EXIT " + exitStatus);
			}
			// The previous manager is restored even when the line fails.
			System.setSecurityManager(was);
		}
	}

	private void playLine(String line) throws Exception {
		List<String> words = words(line);
		// Blank lines and lines whose first word starts with # do nothing, not even settle or
		// report.
		if (words.isEmpty() || words.get(0).startsWith("#")) {
			return;
		}
		String verb = words.get(0);
		// Arguments stay strings here; call, sdk and page convert them by parameter type.
		Object[] args = words.subList(1, words.size()).toArray();
		Object result = null;
		switch (verb) {
		case "sdk":
			result = sdk((String) args[0], Arrays.copyOfRange(args, 1, args.length));
			break;
		case "push":
			String image = words.size() > 3 ? (String) args[2] : "";
			// ++mPushId gives each push a new id, starting at 1.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
					.addCategory(activity.getPackageName()).putExtra("msgtype", (String) args[0])
					.putExtra("message", words.size() > 2 ? (String) args[1] : "").putExtra("id", String.valueOf(++mPushId))
					.putExtra("titlecolor", "#1565c0").putExtra("image", image.startsWith("/") ? "http://127.0.0.1:" + server.getPort() + image : image);
			activity.sendBroadcast(push);
			break;
		case "referrer":
			activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
					.putExtra("referrer", (String) args[0]));
			break;
		case "alarm":
			ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
			// Only the next scheduled alarm fires, and it is peeked, not removed, so a later alarm
			// line fires it again.
			if (alarms.peekNextScheduledAlarm() == null) {
				System.out.println("DEVICE no alarm is set");
			} else {
				System.out.println("DEVICE the alarm fires");
				alarms.peekNextScheduledAlarm().operation.send();
			}
			break;
		case "background":
			// pause then stop, as when the user leaves the game; foreground reverses this with
			// restart and resume.
			controller.pause().stop();
			break;
		case "foreground":
			controller.restart().resume();
			break;
		case "back":
			top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case "wait":
			// Looper time moves forward by the given milliseconds first, running the delayed
			// messages that fall due within that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong((String) args[0])));
			// background threads see the time pass too, with the main looper running
			for (long end = System.currentTimeMillis() + Long.parseLong((String) args[0]); System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			break;
		// The minutes between the wanted local time and UTC now: wanting 09:00 at 22:30 UTC gives
		// 540 - 1350 = -810.
		case "clock":
			// the device's local time reads HH:MM from now on (through its time zone)
			int min = java.time.LocalTime.parse((String) args[0]).toSecondOfDay() / 60 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).toSecondOfDay() / 60;
			// floorMod(min + 720, 1440) - 720 folds the difference into -720..719 minutes: -810
			// becomes 630, a zone of UTC+10:30, in which 22:30 UTC reads 09:00.
			TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds((Math.floorMod(min + 720, 1440) - 720) * 60)));
			break;
		case "androidid":
			android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, (String) args[0]);
			break;
		case "click":
			// click takes the rest of the line as it stands, so its text may contain spaces
			// without quotes, and any quotes stay part of the text.
			click(line.substring(line.indexOf(' ') + 1).trim());
			break;
		case "page":
			result = page((String) args[0], Arrays.copyOfRange(args, 1, args.length));
			break;
		default:
			// Any other verb is taken as the name of an engine method.
			result = call(verb, args);
			break;
		}
		// Every played line settles and then reports, so script output shows each line's effects
		// right after it.
		settle();
		if (result != null) {
			System.out.println("RETURN " + verb + " -> " + result);
		}
		report();
	}

	/** Prints the notifications, the views over the game when they changed, and the toasts and dialogs that appeared since the last report. */
	public void report() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// mSeen lets each notification be printed once, by the first report that sees it.
			if (mSeen.add(n)) {
				System.out.println("NOTIFICATION " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		List<String> views = new ArrayList<>();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Child 0 of the decor is skipped as the game's own content; every later child counts as a
		// view laid over it.
		for (int i = 1; i < decor.getChildCount(); i++) {
			View v = decor.getChildAt(i);
			WebView web = (WebView) find(v, WebView.class);
			List<String> texts = texts(v);
			// a plain layout that only holds the view: name the view
			v = v.getClass().getName().startsWith("android.widget.") && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1 ? ((ViewGroup) v).getChildAt(0) : v;
			// Each view prints as its class, its layout width x height (negative for the
			// MATCH_PARENT and WRAP_CONTENT constants), its texts, and the URL last loaded by any
			// WebView inside it.
			views.add(v.getClass().getSimpleName() + " " + v.getLayoutParams().width + "x" + v.getLayoutParams().height
					+ (texts.isEmpty() ? "" : " " + texts) + (web == null ? "" : " " + shadowOf(web).getLastLoadedUrl()));
		}
		// Printed only when the list differs from the one in the previous report.
		if (!views.equals(mViews)) {
			System.out.println("VIEWS over the game: " + views);
			mViews = views;
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			View v = toasts.get(mToasts).getView();
			// A toast without a custom view is printed from the text field its shadow holds.
			System.out.println("TOAST " + (v == null ? ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text") : texts(v)));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; mDialogs < dialogs.size(); mDialogs++) {
			Dialog d = dialogs.get(mDialogs);
			// Only an AlertDialog gets a title and message; other dialogs print their class and
			// the texts they show.
			String title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage() : "";
			System.out.println("DIALOG " + d.getClass().getSimpleName() + " " + title + " " + texts(d.getWindow().getDecorView()));
		}
	}

	/** The first view of that class in a view tree. */
	public static View find(View v, Class<?> cls) {
		return find(v, cls::isInstance);
	}

	/** The first view of a view tree, depth first, that passes the test. */
	static View find(View v, java.util.function.Predicate<View> test) {
		// Pre-order: a parent that passes is returned before its children are searched.
		if (test.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Calls a method of the HybridApp bridge of the SDK's web page that is open, as the page's own script does. */
	public Object page(String name, Object... args) throws Exception {
		// The page is looked for in the top activity first, then in MiniEmpire.
		View open = find(top().getWindow().getDecorView(), com.solmelin.layout.ILoveGameWebView.class);
		open = open != null ? open : find(activity.getWindow().getDecorView(), com.solmelin.layout.ILoveGameWebView.class);
		if (open == null) {
			System.out.println("DEVICE no web page is open");
			return null;
		}
		// HybridApp is the name under which the page's script reaches the bridge object.
		Object bridge = shadowOf((WebView) find(open, WebView.class)).getJavascriptInterface("HybridApp");
		// Declared methods include private ones, which are made accessible, but not inherited
		// ones.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(bridge, convert(m.getParameterTypes(), args));
				settle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Clicks the view showing that text in the front-most dialog, else in the top activity;
	 * CLASS:N clicks the N-th shown view of that simple class name there, counted from 1.
	 */
	public void click(String text) {
		List<View> roots = new ArrayList<>();
		// Each showing dialog is put at the front, so the last one shown is searched first and the
		// activity last.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				roots.add(0, d.getWindow().getDecorView());
			}
		}
		roots.add(top().getWindow().getDecorView());
		// CLASS:N needs an upper-case first letter: Button:2 selects by class, while ok:2 is
		// matched as text.
		java.util.regex.Matcher nth = java.util.regex.Pattern.compile("([A-Z]\\w*):(\\d+)").matcher(text);
		for (View root : roots) {
			// The counter is reset for each root, so N counts within one dialog or within the
			// activity, never across them.
			int[] count = { nth.matches() ? Integer.parseInt(nth.group(2)) : 0 };
			// In CLASS:N mode each shown view of that class counts down once, and the N-th brings
			// the counter to 0 and matches. In text mode a TextView matches its text ignoring
			// case, while a content description must match exactly.
			java.util.function.Predicate<View> wanted = nth.matches()
					? w -> w.getClass().getSimpleName().equals(nth.group(1)) && --count[0] == 0
					: w -> w instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) w).getText())) || text.equals(String.valueOf(w.getContentDescription()));
			// isShown is tested before wanted, so hidden views never use up the CLASS:N count.
			View v = find(root, w -> w.isShown() && wanted.test(w));
			if (v != null) {
				v.performClick();
				return;
			}
		}
		System.out.println("DEVICE nothing shows " + text);
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// A view with text contributes only that text; a view without text, including an empty
		// TextView, contributes its content description instead.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v.getContentDescription() != null) {
			out.add(v.getContentDescription().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Splits a script line into words; "double quotes" keep spaces. */
	static List<String> words(String line) {
		List<String> out = new ArrayList<>();
		// A quoted run gives its inner text, possibly empty, so say "a b" c gives [say, a b, c];
		// an unclosed quote stays inside an ordinary word, quote mark included.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
		while (m.find()) {
			out.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return out;
	}
}
