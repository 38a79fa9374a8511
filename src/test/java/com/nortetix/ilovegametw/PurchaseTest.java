/*
 * Drives purchases through GameHarness for each store the config can pick, and checks the engine's
 * charge-state calls, the latest toast, the server requests and the response handlers. Each
 * store's helper class has a paid flag. A test first charges with the flag off to see the store's
 * failure, then turns it on to see the server credit the purchase. start configures, launches,
 * logs in and sends playerInfo. run captures what the server prints, so answered can match its
 * replies. The After method turns every paid flag off and stops the harness.
 */
package com.nortetix.ilovegametw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.kakao.billing.KakaoBilling;
import com.naver.android.appstore.iap.NIAPHelper;
import com.nhn.android.appstore.iap.payment.NIAPChannelingActivity;
import com.skplanet.dodo.IapPlugin;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.MultiLanguageManager;
import com.solmelin.api.Settings;
import com.solmelin.api.common.IloveApi;
import com.solmelin.layout.TStorePaymentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** charge / chargeGift per store, the SDK's Charge, ChargeGift and consume check at login, coupons. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * ON and OFF are the engine calls that report the charge state. In these tests a failed charge
	 * shows ON then OFF, and a credited one shows only ON.
	 */
	private static final String ON = "ENGINE MiniEmpire.ilgPlatFormChargeStateCallback(true)";
	private static final String OFF = "ENGINE MiniEmpire.ilgPlatFormChargeStateCallback(false)";
	/**
	 * Not final: start sets it, and chargeGift builds its own, so each test picks its config.
	 */
	private GameHarness game;
	/**
	 * Filled in call order by the handlers from recorder; buyOtherSku clears it.
	 */
	private final List<String> answers = new ArrayList<>();

	@After
	public void stop() {
		// Every paid flag is reset after each test, so no test starts with a store that already
		// pays.
		IabHelper.setPaidForTest(false);
		NIAPHelper.setPaidForTest(false);
		NIAPChannelingActivity.setPaidForTest(false);
		IapPlugin.setPaidForTest(false);
		MyCardSDK.setPaidForTest(false);
		KakaoBilling.setPaidForTest(false);
		game.stop();
	}

	/**
	 * Builds the config with configWith from GOOGLE_EMPIREMOBILETK and the given JSON keys, then
	 * logs in and sends playerInfo so charges go to server 1.
	 */
	private void start(String keys) throws Exception {
		game = new GameHarness(GameHarness.configWith("GOOGLE_EMPIREMOBILETK", keys));
		game.launch();
		game.call("login");
		game.call("playerInfo", "hero", "1", "0", "0", "0", "0", "1"); // the player's server: 1
		// Cleared so that charges sees only the test's own engine calls.
		game.clearEngineCalls();
	}

	/** Runs an engine call ("sdk NAME" for an SDK call); returns what the run printed (the server stand-in prints each answer). */
	private String run(String name, Object... args) throws Exception {
		// printed gathers the output written while the call runs. A name such as "sdk Charge"
		// loses its first four characters and becomes the SDK call Charge.
		String printed = GameHarness.printed(() -> {
			if (name.startsWith("sdk "))
				game.sdk(name.substring(4), args);
			else
				game.call(name, args);
		});
		// Written out again so the test log still shows the server's answers.
		System.out.print(printed);
		return printed;
	}

	private static boolean answered(String printed, String api, String answer) {
		// Matches a line of the form "SERVER /api/purchase ... -> 1000" followed by a newline.
		// (?s) lets .* span the other lines. (?![a-z]) stops purchase from matching
		// /api/purchasemycard. api is used as a regex, which is why coupon passes an escaped brace
		// to pin the request body.
		return printed.matches("(?s).*SERVER /api/" + api + "(?![a-z])[^\n]* -> " + answer + "\n.*");
	}

	private List<String> charges() throws Exception {
		// ON.substring(0, 49) is ON up to and including its opening parenthesis (7 + 11 + 30 + 1
		// characters), so both ON and OFF lines are kept, in their order.
		return game.engineCalls().stream().filter(l -> l.startsWith(ON.substring(0, 49))).collect(Collectors.toList());
	}

	private static String msg(int n) {
		// Message n of MultiLanguageManager(3), compared with the toasts.
		return new MultiLanguageManager(3).getMessage(n);
	}

	private ILoveResponseHandler recorder() {
		// Keeps only the status, as "onSuccess 1000" or "onFailure 4", in answers.
		return new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				answers.add("onSuccess " + statusCode);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				answers.add("onFailure " + statusCode);
			}
		};
	}

	/** charge unpaid ends in the store's failure text and the charge state false; paid, the server credits it. */
	private void charge(String product, String failure, Runnable pay) throws Exception {
		game.clearEngineCalls();
		game.call("charge", "1", product);
		// With the store unpaid, the state goes ON then OFF and the store's own failure text is
		// toasted.
		assertEquals(List.of(ON, OFF), charges());
		assertEquals(failure, ShadowToast.getTextOfLatestToast());
		pay.run();
		// Cleared again so the paid attempt's charge states are counted alone: the server answers
		// /api/purchase with 1000 and the state stays ON.
		game.clearEngineCalls();
		assertTrue(answered(run("charge", "1", product), "purchase", "1000"));
		assertEquals(List.of(ON), charges());
	}

	@Test
	public void googlePlay() throws Exception {
		start("{}");
		charge("0", msg(33), () -> IabHelper.setPaidForTest(true));
		// The IabHelper path also reaches /api/verifypurchase.
		assertTrue(game.server.requests().contains("/api/verifypurchase"));
	}

	@Test
	public void naverInApp() throws Exception {
		start("{\"store\":2}");
		charge("0", msg(10), () -> NIAPHelper.setPaidForTest(true));
	}

	@Test
	public void naverAppLogin() throws Exception {
		start("{\"store\":2,\"logintype\":3}");
		// NaverPaymentActivity pays only for a product number of two characters or more
		charge("01", "결제가 취소 되었습니다.", () -> NIAPChannelingActivity.setPaidForTest(true));
	}

	@Test
	public void tStore() throws Exception {
		start("{\"store\":3}");
		charge("0", "결제 처리중 오류가 발생되었습니다.", () -> IapPlugin.setPaidForTest(true));
		// a closed payment screen lets its plugin go
		ActivityController<TStorePaymentActivity> screen = Robolectric.buildActivity(TStorePaymentActivity.class).setup();
		// The plugin is held past destroy so that its mExited flag can still be read.
		Object plugin = ReflectionHelpers.getField(screen.get(), "mPlugin");
		screen.destroy();
		assertTrue(ReflectionHelpers.<Boolean>getField(plugin, "mExited"));
	}

	@Test
	public void kakaoStore() throws Exception {
		start("{\"store\":12}");
		charge("0", "결제가 취소 되었습니다.", () -> KakaoBilling.setPaidForTest(true));
	}

	@Test
	public void myCardChargeThroughServerCheck() throws Exception {
		start("{\"store\":11}");
		// The engine's charge on this store, while unpaid, fails with message 33.
		game.call("charge", "1", "0");
		assertEquals(List.of(ON, OFF), charges());
		assertEquals(msg(33), ShadowToast.getTextOfLatestToast());
		// the SDK's Charge asks the server first; its AuthCode pays the MyCard purchase
		MyCardSDK.setPaidForTest(true);
		// The SDK's Charge answers through recorder; onSuccess 1000 means the server credited it.
		game.sdk("Charge", "0", recorder());
		assertEquals(List.of("onSuccess 1000"), answers);
		List<String> requests = game.server.requests();
		// indexOf gives -1 when a request is absent, so this fails if /api/purchasemycard was
		// never requested or came before /api/checkpurchase.
		assertTrue(requests.indexOf("/api/checkpurchase") < requests.indexOf("/api/purchasemycard"));
	}

	@Test
	public void sdkChargeAndGift() throws Exception {
		start("{}");
		// A gift charge made before any payment answers onFailure 4, which fills index 0 of
		// answers.
		game.sdk("ChargeGift", "100001", "0", recorder());
		assertEquals(List.of("onFailure 4"), answers);
		IabHelper.setPaidForTest(true);
		// The paid Charge's answer is therefore at index 1.
		String printed = run("sdk Charge", "0", recorder());
		assertEquals("onSuccess 1000", answers.get(1));
		// A plain Charge sends an empty giftusername.
		assertTrue(answered(printed, "purchase", "1000") && printed.contains("\"giftusername\":\"\""));
		List<String> requests = game.server.requests();
		assertTrue(requests.indexOf("/api/checkpurchase") < requests.indexOf("/api/purchase"));
	}

	@Test
	public void chargeGift() throws Exception {
		// Built without start: friend01 is registered and logged in, and no playerInfo is sent.
		game = new GameHarness();
		game.launch();
		game.call("quickRegister", "friend01", "pass1234");
		game.call("login");
		game.clearEngineCalls();
		game.call("chargeGift", "100001", "1", "0");
		// While unpaid, the gift fails with message 33.
		assertEquals(msg(33), ShadowToast.getTextOfLatestToast());
		IabHelper.setPaidForTest(true);
		String printed = run("chargeGift", "100001", "1", "0");
		// The gift's purchase names the recipient 100001 in giftusername.
		assertTrue(answered(printed, "purchase", "1000") && printed.contains("\"giftusername\":\"100001\""));
		// chargeGift makes no charge-state call to the engine.
		assertEquals(List.of(), charges());
	}

	@Test
	public void emptyProductIdFailsBeforeAnyStore() throws Exception {
		start("{}");
		// The store would pay, so the failure can only come from the empty product id, shown as
		// message 34.
		IabHelper.setPaidForTest(true);
		game.clearEngineCalls();
		game.call("charge", "1", "");
		assertEquals(List.of(ON, OFF), charges());
		assertEquals(msg(34), ShadowToast.getTextOfLatestToast());
		// The store is never reached, so there is no verification request.
		assertFalse(game.server.requests().contains("/api/verifypurchase"));
	}

	/** A Google purchase whose SKU is not the product asked for at its answer: verified, neither consumed nor reported. */
	private void buyOtherSku() throws Exception {
		answers.clear();
		// Counts the earlier /api/purchase requests, so the check below can show that this buy
		// adds none.
		int purchases = Collections.frequency(game.server.requests(), "/api/purchase");
		IabHelper.setPaidForTest(true);
		// Called on the SDK directly, so the main looper can be stepped between the store's
		// answers.
		IloveApi.getInstance().Charge("1", "0", recorder());
		shadowOf(Looper.getMainLooper()).runOneTask(); // inventory answered: the store UI is up for product 0
		Settings.set_productId("1"); // the game's product changes before the store answers
		// Lets the store answer. The paid SKU 0 no longer matches product 1, so no handler
		// answers.
		game.settle();
		assertEquals(List.of(), answers);
		assertTrue(game.server.requests().contains("/api/verifypurchase"));
		assertEquals(purchases, Collections.frequency(game.server.requests(), "/api/purchase"));
		IabHelper.setPaidForTest(false);
	}

	@Test
	public void skuMismatchIsConsumedAtNextLogin() throws Exception {
		start("{}");
		buyOtherSku();
		// After the relaunch, the listener is set before login. Login's consume check finds the
		// purchase left over and reports 1000 "Purchase completed." to it.
		game.launch();
		IloveApi.getInstance().setConsumeCheckListenerAtInit(new Ilovegame.ConsumeCheckListener() {
			public void onSuccess(int code, String message) {
				answers.add(code + " " + message);
			}

			public void onFailure(int code, String message) {
				answers.add(code + " " + message);
			}
		});
		game.call("login");
		assertEquals(List.of("1000 Purchase completed."), answers);
		buyOtherSku();
		// The second relaunch sets no listener, and the same result is then read from the latest
		// alert dialog.
		game.launch();
		game.call("login");
		assertEquals("Purchase completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void coupon() throws Exception {
		start("{}");
		// The pattern covers the request body, so it needs both the coupon number and serverid 1
		// from start's playerInfo.
		assertTrue(answered(run("coupon", "WELCOME100"), "coupon \\{\"number\":\"WELCOME100\",\"serverid\":\"1\"", "1000 Coupon used: 100 gems"));
		assertEquals("Coupon used: 100 gems", ShadowToast.getTextOfLatestToast());
		game.call("coupon", "NOSUCHCODE");
		assertEquals("Invalid coupon number.", ShadowToast.getTextOfLatestToast());
	}
}
