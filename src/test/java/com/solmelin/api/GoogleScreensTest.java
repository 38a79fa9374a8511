/*
 * Runs the game with a Google token whose config turns on Play Games, the agreement popup and the
 * more-games list, then checks the screens around login. Each test clears recorded engine calls
 * and launches fresh. The login helper accepts the agreement popup, so the later tests start from
 * a logged-in session. Engine calls, server request paths, dialogs and started intents are what
 * the assertions read back.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.nortetix.ilovegametw.GameHarness;
import com.solmelin.api.common.IloveApi;
import com.solmelin.layout.AgreementDialog;
import com.solmelin.layout.ExitDialog;
import com.solmelin.layout.ILoveGameWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Google login type 11 with Play Games, the agreement popup and the more-games exit dialog switched on. */
@RunWith(RobolectricTestRunner.class)
public class GoogleScreensTest {
	private final GameHarness game;

	public GoogleScreensTest() throws Exception {
		// The two recommended games differ on purpose: one gives gm_image and the other gm_icon.
		// The exit-dialog test waits for both images to load and then clicks the first ImageView,
		// which must open game.one.
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", "{'use_googleplayservice':'Y','is_visible_agree_popup':'Y',"
				+ "'is_visible_game_more':'Y','recommendgame':[{'gm_image':'$SERVER/site/banner','gm_url':'market://details?id=game.one'},"
				+ "{'gm_icon':'$SERVER/site/icon','gm_url':'market://details?id=game.two'}]}"));
	}

	@Before
	public void start() throws Exception {
		// Clearing before launch means engineCalls holds only what this launch and this test
		// produced.
		game.clearEngineCalls();
		game.launch();
	}

	@After
	public void stopServer() {
		game.stop();
	}

	/**
	 * Login first shows the agreement popup and sends nothing to the server. Tapping 同意 and
	 * settling lets the login request and the engine callback finish before the helper returns.
	 */
	private void login() throws Exception {
		game.call("login");
		game.click("同意");
		game.settle();
	}

	@Test
	public void theAgreementPopupComesBeforeTheGoogleLogin() throws Exception {
		game.call("login");
		Dialog agree = ShadowDialog.getLatestDialog();
		assertTrue(agree instanceof AgreementDialog && agree.isShowing());
		assertEquals(Arrays.asList("使用條款與隱私權政策", "是否同意遊戲條款？", "查看條款", "同意"), GameHarness.texts(agree.getWindow().getDecorView()));
		assertFalse(game.server.requests().contains("/api/login"));
		game.click("查看條款");
		assertFalse(agree.isShowing());
		// 查看條款 hides the popup and places the terms page over the activity. Closing the page shows
		// the same dialog object again, which is why agree is still the one checked.
		assertTrue(GameHarness.find(game.activity.getWindow().getDecorView(), ILoveGameWebView.class) != null);
		game.click("關閉");
		assertTrue(agree.isShowing());
		game.click("同意");
		game.settle();
		assertTrue(game.engineCalls().contains("ENGINE MiniEmpire.ilgPlatFormLoginCallback()"));
		assertTrue(game.server.requests().contains("/api/login"));
	}

	@Test
	public void googleSignInAnswersEveryLogin() throws Exception {
		login();
		GoogleManager google = ReflectionHelpers.getField(IloveApi.getInstance(), "mGoogleManager");
		List<String> said = new ArrayList<>();
		GoogleManager.GoogleLoginResultListener listener = new GoogleManager.GoogleLoginResultListener() {
			@Override
			public void onSuccess(GoogleLoginResultMessage m) {
				said.add("ok");
			}

			@Override
			public void onError(GoogleLoginResultMessage m) {
				said.add("error " + m.getCode());
			}
		};
		google.login(game.activity, listener); // signed in already, after the first connect failed
		game.settle();
		google.onConnectionFailed(new ConnectionResult(7)); // then the network goes: nothing to resolve
		google.login(game.activity, listener);
		game.settle();
		// Exactly two answers come, in this order. Each login gives one callback, and the
		// connection failure by itself adds nothing to either listener method.
		assertEquals(Arrays.asList("ok", "error " + GoogleManager.LISTENER_RESULT_ERROR_ETC), said);
	}

	@Test
	public void playGamesCallsReachPlayGames() throws Exception {
		login();
		Ilovegame sdk = IloveApi.getInstance();
		sdk.showLeaderboard(game.activity);
		// Play Games screens are started as activities, and their actions are read back in order
		// from the activity's queue of started intents.
		assertEquals("playgames.SHOW_LEADERBOARDS", shadowOf(game.activity).getNextStartedActivity().getAction());
		sdk.showAchievement(game.activity);
		assertEquals("playgames.SHOW_ACHIEVEMENTS", shadowOf(game.activity).getNextStartedActivity().getAction());
		String said = GameHarness.printed(() -> {
			sdk.achievementIncrement("ach_builder", 2);
			sdk.achievementUnlock("ach_first");
			sdk.leaderBoardSubmitScore("lb_power", 3400);
		});
		// The three calls print in call order with their arguments, and nothing else may print
		// between them for the exact match to hold.
		assertEquals("PLAYGAMES increment ach_builder 2\nPLAYGAMES unlock ach_first\nPLAYGAMES submitScore lb_power 3400\n", said);
	}

	@Test
	public void theExitDialogListsTheMoreGames() throws Exception {
		login();
		assertTrue(game.server.requests().contains("/api/recommendgame"));
		// The images load off the main thread into the static bitmapHashMap. The loop waits up to
		// 100 × 50 ms = 5 s for both entries before back is pressed, so the dialog is built once
		// they are present.
		for (int i = 0; i < 100 && ExitDialog.bitmapHashMap.size() < 2; i++) {
			Thread.sleep(50);
		}
		IloveApi.getInstance().onBackPressed(game.activity);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog);
		assertEquals(Arrays.asList("終止", "確定終止嗎？", "是", "否"), GameHarness.texts(exit.getWindow().getDecorView()));
		// find returns the first ImageView in the dialog, which belongs to the first game, so its
		// click starts the game.one market link.
		GameHarness.find(exit.getWindow().getDecorView(), ImageView.class).performClick();
		assertEquals("market://details?id=game.one", shadowOf(game.activity).getNextStartedActivity().getDataString());
		game.click("否");
		game.settle();
		assertFalse(exit.isShowing());
	}
}
