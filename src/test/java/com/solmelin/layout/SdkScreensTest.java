/*
 * Drives the SDK's overlay screens on a default harness and reads them back from the activity's
 * decor view. Web pages are read through page() and url(), and splash views, dialogs, toasts and
 * the cover view through find and texts. Timed screens are advanced with idleFor on the main
 * looper's clock, with no real sleeping. game.page runs a page's own script calls such as
 * closeWindow, which is how pages finish closing.
 */
package com.solmelin.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.nortetix.ilovegametw.GameHarness;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.common.IloveApi;
import com.solmelin.layout.splash.GoogleChannelSplashView;
import com.solmelin.layout.splash.ILoveGameSplashView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's screens over the game: web pages, splash, exit dialog, ticker and toast, keyboard, error popups. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
	private final GameHarness game = new GameHarness();
	private final List<String> said = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game.launch();
	}

	@After
	public void stopServer() {
		game.stop();
	}

	private View decor() {
		return game.activity.getWindow().getDecorView();
	}

	/** The web view the SDK shows over the game, or null. */
	private WebView page() {
		View v = GameHarness.find(decor(), ILoveGameWebView.class);
		// The lookup first finds the ILoveGameWebView container and then the WebView inside it. It
		// gives null when no SDK page is shown, and tests use that to confirm a page has closed.
		return v == null ? null : (WebView) GameHarness.find(v, WebView.class);
	}

	private String url() {
		// Only valid while a page is shown, because page() is null otherwise.
		return shadowOf(page()).getLastLoadedUrl();
	}

	private void idleFor(long ms) {
		// Moves the looper's clock forward and runs every delayed post that falls due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void helpPageOpensOverTheGameAndItsCloseButtonHandsFocusBack() throws Exception {
		game.call("openWebPage", 3);
		assertTrue(url().endsWith("/site/help"));
		Map<String, String> headers = shadowOf(page()).getLastAdditionalHttpHeaders();
		// The page load carries the config's token and a Basic Authorization header.
		assertEquals("GOOGLE_EMPIREMOBILETK", headers.get("token"));
		assertTrue(headers.get("Authorization").startsWith("Basic "));
		// a link to an outside page opens in the browser, not under the SDK's bridge
		String help = url();
		assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "http://example.org/news"));
		// The help page keeps its URL, and the outside link becomes a started activity instead.
		assertEquals(help, url());
		assertEquals("http://example.org/news", shadowOf(game.activity).getNextStartedActivity().getDataString());
		View frame = (View) Cocos2dxGLSurfaceView.getInstance().getParent();
		// The game's frame takes focus away from the GL surface, so the test can see the close
		// button give focus back to it.
		frame.setFocusable(true);
		frame.requestFocus();
		assertFalse(Cocos2dxGLSurfaceView.getInstance().isFocused());
		game.click("關閉");
		assertNull(page());
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
		game.call("openWebPage", 4);
		assertTrue(url().endsWith("/site/home"));
		assertTrue(GameHarness.texts(decor()).containsAll(Arrays.asList("關閉", "返回")));
	}

	@Test
	public void introShowsAgainOnlyADayAfterDontShowToday() throws Exception {
		game.call("openWebPage", 2);
		assertTrue(url().endsWith("/site/event"));
		game.page("closeWindow");
		game.call("openWebPage", 1);
		assertTrue(url().endsWith("/site/intro"));
		// surveytime is seeded with 5 to show that the don't-show-today path writes only the time
		// key.
		game.activity.getSharedPreferences("time_check", 0).edit().putLong("surveytime", 5).commit();
		game.click("今日不再提示");
		game.click("關閉");
		// Close first asks the page to close by loading javascript:onClose(). The page stays until
		// its script sends closeWindow.
		assertEquals("javascript:onClose()", url());
		game.page("closeWindow");
		assertNull(page());
		long shut = game.activity.getSharedPreferences("time_check", 0).getLong("time", 0);
		// time holds the close moment in milliseconds, which must be within 60 s of now.
		assertTrue(System.currentTimeMillis() - shut < 60000);
		assertEquals(5, game.activity.getSharedPreferences("time_check", 0).getLong("surveytime", 0)); // the survey's own day stays
		game.call("openWebPage", 1);
		// Inside a day of the stored close, the intro code opens nothing.
		assertNull(page());
		// Setting the close back 25 × 3600 × 1000 ms, that is 25 hours, puts it past one day, so
		// the intro opens again.
		game.activity.getSharedPreferences("time_check", 0).edit().putLong("time", shut - 25 * 3600 * 1000L).commit();
		game.call("openWebPage", 1);
		assertTrue(url().endsWith("/site/intro"));
	}

	@Test
	public void anUnknownPageCodeOpensNothing() throws Exception {
		// Decor children and server requests are counted first, so code 9 is shown to add neither
		// a view nor a request.
		int views = ((android.view.ViewGroup) decor()).getChildCount(), requests = game.server.requests().size();
		game.call("openWebPage", 9);
		assertEquals(views, ((android.view.ViewGroup) decor()).getChildCount());
		assertEquals(requests, game.server.requests().size());
	}

	@Test
	public void agreementAndTheOtherSdkPagesLoadTheirSites() throws Exception {
		game.call("ilgOpenAgreement");
		assertTrue(url().endsWith("/site/agreement"));
		Ilovegame sdk = IloveApi.getInstance();
		Runnable[] opens = { sdk::openRule, sdk::openPrivacy, () -> sdk.openTicket(null), () -> sdk.openCustomWebView(7),
				() -> sdk.openCustomURLWebView("http://127.0.0.1/custom") };
		String[] ends = { "/site/agreement?view=rule", "/site/agreement?view=privacy", "/site/ticket", "/eventgame/index/7", "/custom" };
		for (int i = 0; i < opens.length; i++) {
			// Each open is preceded by back, which closes the page before it; on the first round
			// that is the agreement page.
			game.play("back");
			assertNull(page());
			opens[i].run();
			assertTrue(url(), url().endsWith(ends[i]));
		}
	}

	@Test
	public void splashShowsTheChannelThenTheCompanyThenEnds() throws Exception {
		Ilovegame.onSplashListener end = () -> said.add("end");
		IloveApi.getInstance().showSplash(game.activity, Ilovegame.CHANNELTYPE.GOOGLE, true, Ilovegame.COMPANY_SPLASH_THEME.BLACK,
				new ArrayList<>(Arrays.asList("grade.png")), end);
		assertNotNull(GameHarness.find(decor(), GoogleChannelSplashView.class));
		// The Google channel splash shows first. After 4500 ms the company splash has replaced it,
		// and the listener still has not run.
		idleFor(4500);
		assertNull(GameHarness.find(decor(), GoogleChannelSplashView.class));
		assertNotNull(GameHarness.find(decor(), ILoveGameSplashView.class));
		assertTrue(said.isEmpty());
		// 3500 ms more ends the company splash and calls the listener once.
		idleFor(3500);
		assertEquals(Arrays.asList("end"), said);
		// With CHANNELTYPE.NONE, false and no images, the listener runs at once with no idling, so
		// said holds two entries right away.
		IloveApi.getInstance().showSplash(game.activity, Ilovegame.CHANNELTYPE.NONE, false, Ilovegame.COMPANY_SPLASH_THEME.WHITE, null, end);
		assertEquals(2, said.size());
	}

	@Test
	public void backClosesAPageFirstThenWarnsAndTheSdkAsksBeforeExit() throws Exception {
		game.call("openWebPage", 3);
		int toasts = ShadowToast.shownToastCount();
		// The first back only closes the page and shows no toast; the second shows the exit
		// warning.
		game.play("back");
		assertNull(page());
		assertEquals(toasts, ShadowToast.shownToastCount());
		game.play("back");
		assertEquals("Press the return key again to exit the app.", ShadowToast.getTextOfLatestToast());
		assertTrue(IloveApi.getInstance().onBackPressed(game.activity));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("終止", shadowOf(exit).getTitle());
		// 否 dismisses the dialog and leaves the activity running.
		game.click("否");
		game.settle();
		assertFalse(exit.isShowing());
		assertFalse(game.activity.isFinishing());
		IloveApi.getInstance().onBackPressed(game.activity);
		// 是 exits with status 0 and finishes the activity.
		game.play("click 是");
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void moreGamesOpensTheStoreSearch() throws Exception {
		IloveApi.getInstance().moreGame(game.activity);
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(game.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void thePagesScriptOpensTheStoreAndTheBrowser() throws Exception {
		game.call("openWebPage", 4);
		game.page("OpenAppStore", 1, "com.example.other");
		assertEquals("market://details?id=com.example.other", shadowOf(game.activity).getNextStartedActivity().getDataString());
		game.page("OpenBrowser", "http://127.0.0.1/news");
		assertEquals("http://127.0.0.1/news", shadowOf(game.activity).getNextStartedActivity().getDataString());
		assertNotNull(page());
	}

	@Test
	public void tickerAndWelcomeToastShowOverTheGame() throws Exception {
		game.sdk("addTickerMessage", "Maintenance at 10:00");
		assertTrue(GameHarness.texts(decor()).contains("Maintenance at 10:00"));
		// The ticker text is gone once 5500 ms have passed on the looper clock.
		idleFor(5500);
		assertFalse(GameHarness.texts(decor()).contains("Maintenance at 10:00"));
		game.call("quickRegister", "player01", "pass1234");
		// Registering shows the welcome text over the game.
		assertTrue(GameHarness.texts(decor()).contains("歡迎回來！"));
	}

	@Test
	public void keyboardHandsTheTypedTextToTheListener() throws Exception {
		IloveApi.getInstance().showKeyboard("hello", said::add);
		game.settle();
		// The keyboard dialog starts with the given text, and the listener gets whatever the field
		// holds when 確認 is tapped.
		EditText edit = (EditText) GameHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		assertEquals("hello", edit.getText().toString());
		edit.setText("world");
		game.click("確認");
		game.settle();
		assertEquals(Arrays.asList("world"), said);
	}

	@Test
	public void errorPopupsAndTheCoverView() throws Exception {
		Ilovegame sdk = IloveApi.getInstance();
		// This code shows a dialog with the error text from the response and two buttons. 4000
		// gives a 確認 dialog, and 2102 shows its error as a toast, not as a dialog.
		sdk.showErrorPopup(game.activity, 94959, new JSONObject("{\"error\":\"Refused\"}"));
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Refused", "前往到論壇", "終止"), GameHarness.texts(refused.getWindow().getDecorView()));
		sdk.showErrorPopup(game.activity, 4000, new JSONObject());
		assertTrue(GameHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("確認"));
		sdk.showErrorPopup(game.activity, 2102, new JSONObject("{\"error\":\"Wrong ID or password.\"}"));
		assertEquals("Wrong ID or password.", ShadowToast.getTextOfLatestToast());
		// show adds a WaitCoverView to the decor, and remove takes it away again.
		sdk.getCoverView().show();
		assertNotNull(GameHarness.find(decor(), WaitCoverView.class));
		sdk.getCoverView().remove();
		assertNull(GameHarness.find(decor(), WaitCoverView.class));
	}
}
