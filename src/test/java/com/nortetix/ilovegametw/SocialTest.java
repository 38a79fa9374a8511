/*
 * Tests the social calls with the config's logintype 2 and the Kakao sign-in. setUp writes a
 * friends file for the sign-in and switches the device id to act as each user. Ann and Bob log in
 * so the server knows their names, Bob sends Ann one gift, and Ann logs in last. Each test then
 * calls an engine method through GameHarness and reads the MiniEmpire callback line, the requests
 * the call made, toasts or Settings.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings.Secure;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Settings;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.PackageItemPurchaseDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The social jobs with Kakao sign-in: Ann (signed in) and Bob play and are friends, Cid does not play yet; Bob sent Ann a gift. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private GameHarness game;
	/**
	 * bob is Bob's game user name from getILGUserName; bobId is his Kakao id from device.
	 */
	private String bob, bobId;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", "{\"logintype\":2}"));
		game.launch();
		// Both ids are needed before the friends file can list them. The lookups leave the device
		// set to bob.
		String annId = device("ann");
		bobId = device("bob");
		Path friends = Files.createTempFile("friends", ".json");
		Files.writeString(friends, "[{\"id\":\"" + annId + "\",\"name\":\"Ann\"},{\"id\":\"" + bobId
				+ "\",\"name\":\"Bob\"},{\"id\":\"555\",\"name\":\"Cid\",\"app\":false}]");
		// The sign-in reads its friends from the file named by signin.friends.
		System.setProperty("signin.friends", friends.toString());
		// Back to ann for her first login.
		device("ann");
		game.call("login");
		String ann = (String) game.call("getILGUserName");
		game.call("logout");
		device("bob");
		game.call("login");
		bob = (String) game.call("getILGUserName");
		// Bob's gift to Ann leaves one entry in her gift list.
		game.call("sendGift", ann, "1");
		game.call("logout");
		device("ann");
		game.call("login");
		// Cleared so that engine sees only each test's own calls.
		game.clearEngineCalls();
	}

	@After
	public void tearDown() {
		game.stop();
		System.clearProperty("signin.friends");
	}

	/** Makes this the device's id; answers its Kakao user id. */
	private String device(String id) {
		Secure.putString(game.activity.getContentResolver(), Secure.ANDROID_ID, id);
		// Gives the Kakao user id that LocalAccount has for the device id just set.
		return standin.LocalAccount.id(game.activity, "kakao");
	}

	/** The last engine call of that MiniEmpire method, or null. */
	private String engine(String method) throws Exception {
		String found = null;
		for (String line : game.engineCalls()) {
			if (line.startsWith("ENGINE MiniEmpire." + method + "(")) {
				// Keeps what lies between the first ( and the last character, so "ENGINE
				// MiniEmpire.x(555, true, )" gives "555, true, ". A later matching line replaces
				// an earlier one.
				found = line.substring(line.indexOf('(') + 1, line.length() - 1);
			}
		}
		return found;
	}

	/** The server requests made by the call. */
	private List<String> requests(String name, Object... args) throws Exception {
		// Counts the requests before the call and returns only those the call added.
		int n = game.server.requests().size();
		game.call(name, args);
		return game.server.requests().subList(n, game.server.requests().size());
	}

	private ILoveResponseHandler record(final String label) {
		return new ILoveResponseHandler() {
			@Override
			public void onSuccess(int status, JSONObject result) {
				answers.add(label + " " + status);
			}

			@Override
			public void onFailure(int status, JSONObject result) {
				// Gives entries such as "health 9 failed 2501".
				answers.add(label + " failed " + status);
			}
		};
	}

	@Test
	public void getFriendListsSendsTheFriendsOnTheServer() throws Exception {
		assertTrue(requests("getFriendLists").contains("/api/friendlist"));
		String list = engine("ilgPlatFormGetFriendListsCallback");
		// list doubles as the assertion message, so a failure shows the callback text.
		assertTrue(list, list.contains("\"username\":\"" + bob + "\"") && list.contains("\"id\":\"" + bobId + "\""));
	}

	@Test
	public void aFailedFriendUploadIsSentAgain() throws Exception {
		Path friends = Path.of(System.getProperty("signin.friends"));
		// Dan is added so the next upload has a new friend. The unreachable address makes that
		// upload fail.
		Files.writeString(friends, Files.readString(friends).replace("]", ",{\"id\":\"777\",\"name\":\"Dan\"}]"));
		String at = System.getProperty("ilovegame.server");
		System.setProperty("ilovegame.server", "127.0.0.1:1"); // the server can't be reached
		game.call("getFriendLists");
		// With the address restored, the next getFriendLists sends /api/putfriendlist.
		System.setProperty("ilovegame.server", at);
		assertTrue(requests("getFriendLists").contains("/api/putfriendlist"));
	}

	@Test
	public void anEmptyFriendListGivesNoCallback() throws Exception {
		game.call("logout");
		System.setProperty("signin.friends", "");
		device("cid");
		// Cid logs in with signin.friends emptied; the list is still requested, yet no list
		// callback reaches the engine.
		game.call("login");
		assertTrue(requests("getFriendLists").contains("/api/friendlist"));
		assertNull(engine("ilgPlatFormGetFriendListsCallback"));
	}

	@Test
	public void getInviteListsAndCount() throws Exception {
		game.call("getInviteLists");
		String list = engine("ilgPlatFormGetInviteListsCallback");
		// Cid, who does not play yet, is invitable with is_visible 1, and no one has been invited
		// yet.
		assertTrue(list, list.contains("\"user_id\":\"555\"") && list.contains("\"is_visible\":\"1\""));
		assertEquals(0, game.call("getInviteCount"));
	}

	@Test
	public void sendInviteCountsAndMarksTheInvitee() throws Exception {
		assertTrue(requests("sendInvite", "555", "1").contains("/api/sendinvite"));
		// The callback carries the id, the success flag and an empty message.
		assertEquals("555, true, ", engine("ilgPlatFormSendInviteCallback"));
		assertEquals(1, game.call("getInviteCount"));
		game.call("getInviteLists");
		// Once invited, Cid is listed with is_visible 0.
		assertTrue(engine("ilgPlatFormGetInviteListsCallback").contains("\"is_visible\":\"0\""));
	}

	@Test
	public void sendGiftToAFriend() throws Exception {
		assertTrue(requests("sendGift", bob, "1").contains("/api/sendgift"));
		assertEquals(bob + ", true, ", engine("ilgPlatFormSendGiftCallback"));
	}

	@Test
	public void aUserWhoIsNoFriendIsNotFound() throws Exception {
		// An id that is no friend makes no request at all. The failure text comes back in the gift
		// callback, and as a toast for an attack.
		assertTrue(requests("sendGift", "999999", "1").isEmpty());
		assertEquals("999999, false, ID not found", engine("ilgPlatFormSendGiftCallback"));
		assertTrue(requests("attackKakaoFriend", "999999", "true").isEmpty());
		assertEquals("ID not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getGiftListsAndCount() throws Exception {
		game.call("getGiftLists");
		assertTrue(engine("ilgPlatFormGetGiftListsCallback").contains("\"username\":\"" + bob + "\""));
		// The count is 1 because of Bob's gift in setUp.
		assertEquals(1, game.call("getFreeGiftCount"));
	}

	@Test
	public void receiveGiftTakesItFromTheList() throws Exception {
		// The gift's id comes from the gift list kept in Settings.
		String id = Settings.get_global_giftlists().getJSONObject(0).getString("id");
		assertTrue(requests("receiveGift", id, "1").contains("/api/receivegift"));
		assertEquals(id + ", 1, true, ", engine("ilgPlatFormReceiveGiftCallback"));
		assertEquals(0, game.call("getFreeGiftCount"));
		game.clearEngineCalls();
		game.call("getGiftLists");
		// With the only gift taken, getGiftLists makes no callback.
		assertNull(engine("ilgPlatFormGetGiftListsCallback"));
	}

	@Test
	public void attackAFriend() throws Exception {
		assertTrue(requests("attackKakaoFriend", bob, "true").contains("/api/attack"));
		game.call("getFriendLists");
		// After the attack Bob's entry shows attack 0, and no toast is shown.
		assertTrue(engine("ilgPlatFormGetFriendListsCallback").contains("\"attack\":\"0\""));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void setMessageBlock() throws Exception {
		assertTrue(requests("setMessageBlock", "true").contains("/api/messageblock"));
		assertEquals("", engine("ilgPlatFormSetMessageBlockCallback"));
	}

	@Test
	public void noFacebookPostWithKakao() throws Exception {
		assertFalse(requests("sendFacebookPost", "Ann", "Up", "Level 12", "http://127.0.0.1/", "").contains("/api/sendposting"));
		// With this sign-in, sendFacebookPost makes no /api/sendposting request and calls back
		// false.
		assertEquals("false", engine("sendFacebookPostCallback"));
	}

	@Test
	public void playerInfoKeepsTheServerAndOffersTheLevelsPackageOnce() throws Exception {
		assertTrue(requests("playerInfo", "Ann", "10", "3400", "1", "50000", "7", "2").contains("/api/playerinfo"));
		// The last playerInfo argument, 2, becomes the serverid in Settings.
		assertEquals("2", Settings.get_serverid());
		// the package item for level 10: its page loads in a dialog, which shows once the page has finished
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof PackageItemPurchaseDialog && offer.isShowing());
		assertTrue(shadowOf(find(offer.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("/site/package"));
		game.click("Close");
		assertFalse(offer.isShowing());
		// A second playerInfo at level 10 shows no new dialog, so the offer is made only once.
		game.call("playerInfo", "Ann", "10", "3400", "1", "50000", "7", "2");
		assertEquals(offer, ShadowDialog.getLatestDialog());
		// Level 20 instead loads the survey page in an ILoveGameWebView in the activity.
		game.call("playerInfo", "Ann", "20", "3400", "1", "50000", "7", "2");
		WebView survey = find(find(game.activity.getWindow().getDecorView(), ILoveGameWebView.class), WebView.class);
		assertTrue(shadowOf(survey).getLastLoadedUrl().endsWith("/site/survey"));
	}

	@Test
	public void getServerListAndItsCache() throws Exception {
		assertTrue(requests("getServerList").contains("/api/serverlist"));
		assertTrue(engine("ilgPlatFormGetServerListCallback").startsWith("[{\"serverid\":\"1\""));
		// With the server stopped, the first getServerList still answers from the cache.
		game.server.stop();
		game.clearEngineCalls();
		game.call("getServerList");
		assertTrue(engine("ilgPlatFormGetServerListCallback").startsWith("[{\"serverid\":\"1\""));
		// the failed refresh dropped the cache: now the failure shows
		game.clearEngineCalls();
		game.call("getServerList");
		assertNull(engine("ilgPlatFormGetServerListCallback"));
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}

	@Test
	public void theSdksOwnCalls() throws Exception {
		game.sdk("sendMessage", bob, "tpl1", record("message"));
		game.sdk("sendPush", bob, "Come back", record("push"));
		game.sdk("healthCheckServer", 1, record("health 1"));
		game.sdk("healthCheckServer", 9, record("health 9"));
		// Each handler adds its status: sendMessage 1, sendPush 1000, server 1 answers 1000, and
		// server 9 fails with 2501.
		assertEquals(List.of("message 1", "push 1000", "health 1 1000", "health 9 failed 2501"), answers);
		assertTrue(game.server.requests().containsAll(List.of("/api/sendpush", "/api/healthcheckserver")));
	}

	@Test
	public void showRecommandUIOpensTheRecommendScreen() throws Exception {
		game.sdk("showRecommandUI", game.activity, 7);
		assertEquals("FriendRecommandActivity", game.top().getClass().getSimpleName());
		// The first ImageView in the screen's tree is the one clicked.
		ImageView googlePlus = find(game.top().getWindow().getDecorView(), ImageView.class);
		googlePlus.performClick();
		game.play("wait 2100"); // the Google sign-in waits for its first connect on a thread of its own
		Intent share;
		// Skips the other started activities until the ACTION_SEND share intent.
		while ((share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !Intent.ACTION_SEND.equals(share.getAction())) {
		}
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Google+"));
	}

	/** The first view of that class in the tree. */
	private static <T> T find(View v, Class<T> cls) {
		// GameHarness.find does the search; the cast returns the view with the caller's type.
		return cls.cast(GameHarness.find(v, cls));
	}
}
