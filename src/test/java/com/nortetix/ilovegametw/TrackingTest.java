/*
 * Launches the game once through the harness with a config that switches on crash tracking,
 * analytics, promotion and adbrix. Each tracking path is then checked either by the trace lines
 * the SDK prints or by the request paths the server received. The harness is built in the
 * constructor and stopped after each test, so every test method starts from this config.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.api.TrackingType;
import com.solmelin.api.common.IloveApi;
import com.toast.android.analytics.GameAnalytics;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private final GameHarness game;

	public TrackingTest() throws Exception {
		// The promotion settings are an escaped JSON string inside a string value, so they are
		// parsed twice: first as part of the config, then as their own object with show and level.
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", "{\"toast_app_id\":\"app1\",\"toast_company_id\":\"co1\","
				+ "\"toast_promotion\":\"{\\\"show\\\":true,\\\"level\\\":10}\",\"crash_tracking_id\":\"crash1\",\"adbrix\":{\"use\":\"Y\"}}"));
	}

	@After
	public void stop() {
		game.stop();
	}

	/** Crash reporting from init; sessions follow MiniEmpire's lifecycle; events, login, level and promotion missions reach the server. */
	@Test
	public void lifecycleAndTracking() throws Exception {
		game.launch();
		assertEquals("crash1", Settings.getRaygunApiKey());
		String lifecycle = GameHarness.printed(() -> {
			game.play("background");
			game.play("foreground");
		});
		// Each assertion matches two consecutive printed lines, so the order inside each
		// transition is part of what is checked: deactivation before endSession, and activation
		// before startSession.
		assertTrue(lifecycle, lifecycle.contains("ANALYTICS GameAnalytics.traceDeactivation()\nANALYTICS IgawCommon.endSession()"));
		assertTrue(lifecycle, lifecycle.contains("ANALYTICS GameAnalytics.traceActivation()\nANALYTICS IgawCommon.startSession()"));
		Ilovegame sdk = IloveApi.getInstance();
		String events = GameHarness.printed(() -> {
			sdk.sendTracking(TrackingType.TUTORIAL_TRY);
			sdk.sendTracking("shop_open");
		});
		// The enum type is sent as a first-time experience and the free string as retention; both
		// calls must print inside the same captured block.
		assertTrue(events, events.contains("IgawAdbrix.firstTimeExperience(tutorial_try)") && events.contains("IgawAdbrix.retention(shop_open)"));

		game.call("login");
		assertTrue(game.server.requests().contains("/api/tracking"));
		game.call("playerInfo", "hero", "12", "3400", "1", "50000", "7", "1");
		// The player info reports level 12, which is above the promotion level of 10 from the
		// config, and it leads to exactly one promotion request.
		assertEquals(1, game.server.requests().stream().filter("/api/promotion"::equals).count());
		assertTrue(sdk.isToastPromotionAvailable());
		assertEquals("", sdk.getPromotionImagePath());
		sdk.launchToastPromotion(game.activity);
		// the promotion SDK reports a completed mission
		GameAnalytics.CampaignListener l = ReflectionHelpers.getStaticField(GameAnalytics.class, "mListener");
		l.onMissionComplete(Arrays.asList("spring|m1"));
		// Settling lets the mission report reach the server, which moves the promotion count from
		// one to two.
		game.settle();
		assertEquals(2, game.server.requests().stream().filter("/api/promotion"::equals).count());
	}
}
