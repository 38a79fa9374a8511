/*
 * Drives MiniEmpire's account entry points by name through GameHarness, and after each call checks
 * three things: the lines written to the engine log, the paths the game server received, and what
 * Settings and the getters report. Each test starts from a freshly launched activity with the
 * engine log emptied. stopServer shuts down the server and the HTTP thread so that no answer
 * reaches the next test. Tests that set something up first, such as registering an account, empty
 * the engine log again before the call they check.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Settings;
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
import org.robolectric.shadows.ShadowToast;

import standin.LocalAccount;

/** The account jobs the engine calls on MiniEmpire, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Whole engine-log lines; engine() compares complete lines, so the argument text must match
	 * exactly.
	 */
	static final String LOGGED_IN = "ENGINE MiniEmpire.ilgPlatFormLoginCallback()";
	static final String LOGGED_OUT = "ENGINE MiniEmpire.ilgPlatFormLogoutCallback()";
	/**
	 * storeIDAndPassword with two empty arguments, the line the tests take as the stored
	 * credentials being cleared.
	 */
	static final String CLEARED = "ENGINE MiniEmpire.storeIDAndPassword(, )";
	private GameHarness game = new GameHarness();

	@Before
	public void start() throws Exception {
		game.launch();
		game.clearEngineCalls();
	}

	@After
	public void stopServer() {
		game.stop();
	}

	/**
	 * True only when some complete line of the engine log equals line; a partial match does not
	 * count.
	 */
	private boolean engine(String line) throws Exception {
		return game.engineCalls().contains(line);
	}

	@Test
	public void loginSignsInWithTheGoogleToken() throws Exception {
		game.call("login");
		assertTrue(engine(LOGGED_IN));
		assertEquals("GOOGLE_EMPIREMOBILETK", Settings.get_token());
		assertEquals(11, Settings.get_logintype());
		assertTrue(game.server.requests().contains("/api/login"));
	}

	@Test
	public void gettersReturnWhatTheLoginStored() throws Exception {
		game.call("login");
		assertEquals(true, game.call("isLogin"));
		assertEquals(LocalAccount.id(game.activity, "google"), game.call("getILGUserId"));
		// The user name is checked only for being all digits, not for a fixed value.
		assertTrue(((String) game.call("getILGUserName")).matches("\\d+"));
		assertEquals(LocalAccount.nickname(game.activity, "google"), game.call("getILGNickName"));
		assertEquals(game.call("getILGNickName"), game.call("getSocialName"));
		assertEquals(true, game.call("isVisibleFriend"));
		assertEquals(true, game.call("isOpenSocial"));
		game.call("logout");
		assertEquals(false, game.call("isLogin"));
		// After logout the id and name getters return empty strings rather than null.
		assertEquals("", game.call("getILGUserId"));
		assertEquals("", game.call("getILGUserName"));
		// a simple account has no friends
		game.call("quickRegister", "player01", "pass1234");
		assertEquals(false, game.call("isVisibleFriend"));
	}

	@Test
	public void generateCountHandsNewCredentialsToTheEngine() throws Exception {
		// The count taken before the calls shows at the end that generateCount makes its
		// credentials without any server request.
		int requests = game.server.requests().size();
		// Only the first call's output is captured, so the log check covers one generated pair.
		String log = GameHarness.printed(() -> game.call("generateCount"));
		game.call("generateCount");
		List<String> calls = new ArrayList<>(game.engineCalls());
		calls.removeIf(c -> !c.contains("storeIDAndPassword"));
		assertEquals(2, calls.size());
		// An 8-character id and a 6-character password, both letters and digits only.
		assertTrue(calls.get(0).matches("ENGINE MiniEmpire.storeIDAndPassword\\([0-9A-Za-z]{8}, [0-9A-Za-z]{6}\\)"));
		// The two pairs must differ. The log check below cuts the password with substring(length -
		// 7, length - 1), skipping the closing parenthesis; for storeIDAndPassword(ab12CD34,
		// x9Y8z7) that gives x9Y8z7, which must not occur in any printed line other than the
		// ENGINE ones.
		assertFalse(calls.get(0).equals(calls.get(1)));
		// the password goes to the engine alone, not into the log
		assertFalse(log.replaceAll("ENGINE .*\n", "").contains(calls.get(0).substring(calls.get(0).length() - 7, calls.get(0).length() - 1)));
		assertEquals(requests, game.server.requests().size());
	}

	@Test
	public void quickRegisterCreatesTheAccountAndLogsIn() throws Exception {
		game.call("quickRegister", "player01", "pass1234");
		assertTrue(engine(LOGGED_IN));
		assertEquals("SIMPLE_EMPIREMOBILETK", Settings.get_token());
		assertTrue(game.server.requests().containsAll(List.of("/api/register", "/api/login")));
	}

	@Test
	public void quickRegisterWithATakenIdFails() throws Exception {
		game.call("quickRegister", "player01", "pass1234");
		game.call("logout");
		game.clearEngineCalls();
		// The same id with another password is refused: the engine gets the cleared credentials
		// instead of a login, and the toast names the taken id.
		game.call("quickRegister", "player01", "other");
		assertTrue(engine(CLEARED));
		assertFalse(engine(LOGGED_IN));
		assertEquals("This ID is already in use.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickLoginChecksThePassword() throws Exception {
		game.call("quickRegister", "player01", "pass1234");
		game.call("logout");
		game.clearEngineCalls();
		game.call("quickLogin", "player01", "wrongpass");
		assertFalse(engine(LOGGED_IN));
		assertEquals("Wrong ID or password.", ShadowToast.getTextOfLatestToast());
		game.call("quickLogin", "player01", "pass1234");
		assertTrue(engine(LOGGED_IN));
		assertEquals("player01", game.call("getILGUserId"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		game.call("login");
		game.call("logout");
		assertTrue(engine(LOGGED_OUT));
		assertTrue(game.server.requests().contains("/api/logout"));
		assertFalse(Settings.get_islogin());
		assertEquals("", Settings.get_username());
		assertEquals(false, game.call("isLogin"));
	}

	@Test
	public void unRegisterDeletesTheSimpleAccount() throws Exception {
		game.call("quickRegister", "player01", "pass1234");
		game.call("unRegister");
		assertTrue(game.server.requests().contains("/api/unregister"));
		assertTrue(engine(CLEARED));
		assertTrue(engine(LOGGED_OUT));
		game.clearEngineCalls();
		// The deleted account's old credentials must now fail just like a wrong password.
		game.call("quickLogin", "player01", "pass1234");
		assertFalse(engine(LOGGED_IN));
		assertEquals("Wrong ID or password.", ShadowToast.getTextOfLatestToast());
	}

	/** finalLogin's other status: an installed denied package ends the login with 4000. */
	@Test
	public void hackAppEndsTheLogin() throws Exception {
		PackageInfo p = new PackageInfo();
		p.packageName = "org.sbtools.gamehack";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		// The package is installed on the shadow package manager, so the login check sees it and
		// stops before /api/login is requested.
		shadowOf(game.activity.getPackageManager()).installPackage(p);
		game.call("login");
		assertFalse(engine(LOGGED_IN));
		assertFalse(game.server.requests().contains("/api/login"));
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertFalse(Settings.is_sdkinit()); // the multi token is cleared
		// While the package stays installed, a direct token login followed by Login must answer
		// onSuccess exactly once, with status 4000.
		final List<Integer> codes = new ArrayList<>();
		IloveApi.getInstance().loginWithToken("GOOGLE_EMPIREMOBILETK", new ILoveResponseHandler());
		// settle lets the token login's request answer before Login is sent.
		game.settle();
		IloveApi.getInstance().Login(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				codes.add(statusCode);
			}
		});
		game.settle();
		assertEquals(List.of(4000), codes);
	}
}
