/*
 * Calls the SDK's login API directly on a default harness and records each handler's code and
 * error text in answers, with last() giving the newest entry. Responses arrive asynchronously, so
 * every call is followed by settle before anything is checked. Some tests relaunch to see what
 * survives a new process, and offline() makes the device report no connection through the
 * connectivity shadow.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.nortetix.ilovegametw.GameHarness;
import com.solmelin.api.common.IloveApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SDK's own login calls a game may use, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
	private GameHarness game = new GameHarness();
	private final List<String> answers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game.launch();
	}

	@After
	public void stopServer() {
		game.stop();
	}

	private Ilovegame api() {
		return IloveApi.getInstance();
	}

	/** A handler that records "code" or "code error" (an error text that is not empty) of what it receives. */
	private ILoveResponseHandler h() {
		return new ILoveResponseHandler() {
			@Override
			public void onSuccess(int code, JSONObject r) {
				// optString gives an empty text when error is missing, and trim drops the trailing
				// space. A success therefore reads as "1000", and a failure with text reads as "-1
				// not supported".
				answers.add((code + " " + r.optString("error")).trim());
			}

			@Override
			public void onFailure(int code, JSONObject r) {
				// Failures are recorded exactly like successes, so assertions tell them apart only
				// by code and text.
				onSuccess(code, r);
			}
		};
	}

	private String last() {
		// With no answer recorded yet, get(-1) throws IndexOutOfBoundsException.
		return answers.get(answers.size() - 1);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile are marked DISCONNECTED so that neither type reports a connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void loginWithTokenSwitchesTokenAndTheSavedTokenWinsUnlessSimple() throws Exception {
		api().loginWithToken("OTHER_EMPIREMOBILETK", h());
		game.settle();
		assertEquals("1001", last());
		assertEquals(9, Settings.get_logintype()); // the server's app for that token
		game.launch(); // a new process: the saved token wins over the manifest's
		assertEquals("OTHER_EMPIREMOBILETK", Settings.get_token());
		assertEquals(9, Settings.get_logintype());
		api().loginWithToken("SIMPLE_EMPIREMOBILETK", h());
		game.settle();
		game.launch(); // a saved simple token does not
		// The token falls back to the config's GOOGLE_EMPIREMOBILETK, together with its login type
		// 11.
		assertEquals("GOOGLE_EMPIREMOBILETK", Settings.get_token());
		assertEquals(11, Settings.get_logintype());
	}

	@Test
	public void isValidLoginBranches() throws Exception {
		assertFalse(api().IsValidLogin()); // no saved token
		game.call("login");
		assertTrue(api().IsValidLogin()); // Google session open
		api().LoginOther(9, h());
		game.settle();
		assertEquals(9, Settings.get_logintype());
		assertFalse(api().IsValidLogin()); // a guest is never a valid login; the saved type goes
		assertEquals(11, Settings.get_logintype());
		game.call("quickRegister", "player01", "pass1234");
		assertTrue(Settings.get_islogin());
		assertFalse(api().IsValidLogin()); // a simple token
		game.call("login");
		offline();
		// Even with a Google session just opened, IsValidLogin turns false once no network is
		// reported.
		assertFalse(api().IsValidLogin());
	}

	@Test
	public void loginOtherLogsInAsOAuthUserOrGuest() throws Exception {
		api().LoginOther(9, h());
		game.settle();
		assertEquals("1000", last());
		// A guest's user id starts with guest. Login type 1 then gives an ilg id and a different
		// username, so the second login replaces the guest and does not link to it.
		assertTrue(Settings.get_user_id().startsWith("guest"));
		String guest = Settings.get_username();
		api().LoginOther(1, h());
		game.settle();
		assertEquals("1000", last());
		assertEquals(1, Settings.get_logintype());
		assertTrue(Settings.get_user_id().startsWith("ilg"));
		assertFalse(guest.equals(Settings.get_username()));
		api().Login(h()); // the saved type 1 logs in as the OAuth user again
		game.settle();
		assertEquals("1000", last());
		assertEquals(1, Settings.get_logintype());
		api().Logout(h()); // the SDK's own logout and unregister end the session
		game.settle();
		assertEquals("1000", last());
		assertFalse(Settings.get_islogin());
		// Unregister is checked on a new guest session because Logout has already ended the
		// previous one.
		api().LoginOther(9, h());
		game.settle();
		api().Unregister(h());
		game.settle();
		assertEquals("1000", last());
		assertFalse(Settings.get_islogin());
	}

	@Test
	public void connectSsoLinksAndDisconnectUnlinks() throws Exception {
		game.call("quickRegister", "player01", "pass1234"); // an ILG id links its SNS accounts
		api().ConnectSSO(4, h());
		game.settle();
		assertTrue(api().getFacebookLinkEnabled());
		api().ConnectSSO(11, h());
		// play steps the main looper's clock, so the delayed sign-in and the account chooser both
		// run inside this wait.
		game.play("wait 600"); // the Google sign-in starts after 500 ms, through the account chooser
		assertTrue(api().getGoogleLinkEnabled());
		assertEquals(10, Settings.get_logintype()); // the session's type again
		game.call("logout");
		game.call("quickLogin", "player01", "pass1234"); // the server keeps the links
		assertTrue(api().getFacebookLinkEnabled() && api().getGoogleLinkEnabled());
		api().disConnectLink(4, h());
		api().disConnectLink(11, h());
		game.settle();
		// Four answers: two from ConnectSSO and two from disConnectLink. The game's quickRegister
		// and quickLogin calls go through game.call and add none.
		assertEquals(4, answers.size());
		assertFalse(api().getFacebookLinkEnabled() || api().getGoogleLinkEnabled());
		assertTrue(game.server.requests().containsAll(List.of("/api/connectlink", "/api/disconnectlink")));
	}

	@Test
	public void bindTurnsTheGuestIntoTheFacebookUser() throws Exception {
		api().bind(h());
		game.settle();
		// On the default config bind answers -1 with "not supported". A config with logintype 4 is
		// needed, so the harness is stopped and rebuilt.
		assertEquals("-1 not supported", last());
		game.stop();
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", "{\"logintype\":4}"));
		game.launch();
		api().LoginOther(9, h());
		game.settle();
		String guest = Settings.get_username();
		api().bind(h());
		game.settle();
		assertEquals("1000", last());
		assertTrue(game.server.requests().contains("/api/bind"));
		assertEquals(4, Settings.get_logintype());
		// The login type becomes 4, but the username stays the guest's one.
		assertEquals(guest, Settings.get_username());
	}

	private ILoveLoginActivity openLoginUI() throws Exception {
		api().LoginWithUI(game.activity, 7);
		game.settle();
		// top() must be the login activity opened by LoginWithUI; the cast fails if any other
		// activity is on top.
		return (ILoveLoginActivity) game.top();
	}

	/** Ticks those agreement boxes, then taps 동의합니다; the first login button. */
	private View agree(Activity a, int... boxes) {
		for (int n : boxes) {
			game.click("CheckBox:" + n);
		}
		game.click("동의합니다");
		// The view with id 0 is returned so callers can check that it shows only once every box
		// has been ticked.
		return a.findViewById(0);
	}

	@Test
	public void loginWithUiNeedsBothAgreementsThenLogsIn() throws Exception {
		ILoveLoginActivity a = openLoginUI();
		View button = a.findViewById(0);
		agree(a, 1);
		// With only box 1 ticked, tapping 동의합니다 leaves the button hidden and shows a dialog
		// instead.
		assertFalse(button.isShown());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Box 1 is still ticked from before, so ticking box 2 completes both and the button
		// appears.
		assertTrue(agree(a, 2).isShown());
		button.performClick();
		game.settle();
		assertTrue(a.isFinishing());
		assertEquals(ILoveLoginActivity.ILOVELOGIN_SUCCESS, shadowOf(a).getResultCode());
		assertTrue(Settings.get_islogin());
		assertEquals(1, Settings.get_logintype()); // the first button's token signs in with OAuth
	}

	@Test
	public void loginWithUiFailedTokenLoginAndBack() throws Exception {
		ILoveLoginActivity a = openLoginUI();
		View button = agree(a, 1, 2);
		// Going offline after agreeing makes the token login fail. The activity ends with
		// ILOVELOGIN_FAIL and no session is saved.
		offline();
		button.performClick();
		game.settle();
		assertEquals(ILoveLoginActivity.ILOVELOGIN_FAIL, shadowOf(a).getResultCode());
		assertFalse(Settings.get_islogin());
		a = openLoginUI();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.settle();
		assertTrue(a.isFinishing());
		assertEquals(ILoveLoginActivity.ILOVELOGIN_FINISH, shadowOf(a).getResultCode());
	}
}
