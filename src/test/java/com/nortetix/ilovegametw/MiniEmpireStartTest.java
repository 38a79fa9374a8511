/*
 * Launches MiniEmpire through GameHarness and checks that startup requests /api/init, makes the
 * PushTokenLocal engine call, and fills Settings from the server's answer with the store, the
 * login type and a non-empty product list.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmelin.api.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniEmpireStartTest {
	/**
	 * A new harness for each test, which stopServer stops afterwards.
	 */
	private final GameHarness game = new GameHarness();

	@After
	public void stopServer() {
		game.stop();
	}

	@Test
	public void onCreateInitialisesTheSdkFromTheServer() throws Exception {
		game.clearEngineCalls();
		game.launch();
		assertTrue(game.engineCalls().contains("ENGINE MiniEmpire.PushTokenLocal()"));
		assertTrue(Settings.is_sdkinit());
		assertEquals(1, Settings.get_store());
		assertEquals(11, Settings.get_logintype());
		assertTrue(Settings.get_productLists().length() > 0);
		assertTrue(game.server.requests().contains("/api/init"));
	}
}
