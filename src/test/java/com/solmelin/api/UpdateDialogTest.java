/*
 * Launches with the simple-login token and a config that turns on the update check with release
 * version 9.9.9, then checks the dialog shown after registering. Every test gets a fresh harness
 * and launch with engine calls cleared, so no earlier login callback is counted. Exit status and
 * started intents show which button was pressed.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.nortetix.ilovegametw.GameHarness;
import com.solmelin.api.common.IloveApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The server holds a newer release for the simple-login token: the login ends in the update dialog (3000). */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
	private final GameHarness game;

	public UpdateDialogTest() throws Exception {
		game = new GameHarness(GameHarness.configWith("SIMPLE_EMPIREMOBILETK", "{'updatechk':'Y','releaseversion':'9.9.9'}"));
	}

	@Before
	public void start() throws Exception {
		game.clearEngineCalls();
		game.launch();
	}

	@After
	public void stopServer() {
		game.stop();
	}

	@Test
	public void theUpdateDialogOpensTheStoreOrExits() throws Exception {
		game.call("quickRegister", "player01", "pass1234");
		// The engine gets no login callback because the update dialog takes its place.
		assertFalse(game.engineCalls().contains("ENGINE MiniEmpire.ilgPlatFormLoginCallback()"));
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新内容", shadowOf(update).getTitle());
		assertTrue(shadowOf(update).getMessage().toString().startsWith("'9.9.9'"));
		// Confirming starts the store page for the game's own package, finishes the activity and
		// exits with status 0.
		game.play("click 確認");
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertEquals("market://details?id=com.nortetix.ilovegametw", shadowOf(game.activity).getNextStartedActivity().getDataString());
		assertTrue(game.activity.isFinishing());
		// Calling showErrorPopup with 3000 opens the same dialog directly. Cancelling it also
		// exits with 0, but it starts no store activity.
		IloveApi.getInstance().showErrorPopup(game.activity, 3000, new JSONObject());
		game.play("click 取消");
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertNull(shadowOf(game.activity).getNextStartedActivity());
	}
}
