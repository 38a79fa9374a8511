/*
 * Runs one Facebook post after a login whose app configuration on the game server says login type
 * 4, and checks that the engine got a true post callback and that the server received
 * /api/sendposting.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sendFacebookPost with Facebook sign-in (login type 4). */
@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {
	private GameHarness game;

	@After
	public void tearDown() {
		game.stop();
	}

	@Test
	public void sendFacebookPostPostsAndTellsTheServer() throws Exception {
		// The harness is built inside the test so that the app entry for this token has logintype
		// set to 4 before the server starts.
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", "{\"logintype\":4}"));
		game.launch();
		game.call("login");
		game.call("sendFacebookPost", "Ann", "Level up", "I reached level 12", "http://127.0.0.1/", "");
		assertTrue(game.engineCalls().contains("ENGINE MiniEmpire.sendFacebookPostCallback(true)"));
		assertTrue(game.server.requests().contains("/api/sendposting"));
	}
}
