package com.fendezo.easyenglishspeaking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.LessonsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going premium by coupon code or Play Store, and restoring the purchase at start. */
public class PremiumTest extends AppTest {
	static final String SECOND = "second.learner@example.com";

	/** Taps a lesson outside "Sample Videos" and picks a way from "Go Premium". */
	void goPremium(int way) {
		launch("Work");
		// Lesson 4 is in "Work", so a user who is not premium gets "Go Premium".
		row("4").performClick();
		shadowOf(dialog("Go Premium")).clickOnItem(way);
		ShadowLooper.idleMainLooper();
	}

	void sendCoupon(String code) {
		goPremium(1);
		AlertDialog coupon = dialog("Coupon Code");
		((EditText) shadowOf(coupon).getView()).setText(code);
		press(coupon, AlertDialog.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper();
	}

	void assertPremiumOffersTheDownload() {
		// Premium shows as the same tap now offering a first download.
		row("4").performClick();
		assertEquals("What quality of video would you like to download?", shadowOf(dialog("Download")).getMessage().toString());
	}

	void addSecondAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(SECOND, "com.google"));
	}

	@Test
	public void aGoodCouponMakesTheUserPremium() throws Exception {
		sendCoupon("welcome2024");
		waitFor(() -> premium().getBoolean("is_premium", false));
		// For example "activation_id=42".
		assertTrue(premium().getString("premium_string", "").matches("activation_id=\\d+"));
		assertEquals(Start.ACCOUNT, LessonsServer.couponActivations.get(0).get("email_id"));
		assertPremiumOffersTheDownload();
	}

	@Test
	public void withTwoAccountsTheChosenOneIsActivated() throws Exception {
		addSecondAccount();
		sendCoupon("speaknow");
		AlertDialog picker = dialog("Pick an account for premium activation");
		// Accounts are listed in the order they were added.
		assertEquals(Arrays.asList(Start.ACCOUNT, SECOND), Arrays.asList(shadowOf(picker).getItems()));
		// Item 1 is SECOND, so the server must record that address.
		shadowOf(picker).clickOnItem(1);
		waitFor(() -> "Coupon Activation Successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SECOND, LessonsServer.couponActivations.get(0).get("email_id"));
		assertTrue(premium().getBoolean("is_premium", false));
	}

	@Test
	public void aWrongOrEmptyCouponLeavesTheUserAsTheyWere() throws Exception {
		addSecondAccount();
		// An empty code fails the same way as a wrong one.
		for (String code : new String[] {"nosuchcode", ""}) {
			// Clears the last toast so the earlier failure cannot end this wait.
			ShadowToast.reset();
			sendCoupon(code);
			shadowOf(dialog("Pick an account for premium activation")).clickOnItem(0);
			waitFor(() -> "Coupon Activation Failed".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(premium().getBoolean("is_premium", false));
		assertTrue(LessonsServer.couponActivations.isEmpty());
	}

	@Test
	public void offlineThereIsNoWayToGoPremium() {
		offline();
		launch("Work");
		row("4").performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please connect online and try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidPlayStorePurchaseGrantsNothing() {
		// Nothing is owned, so the next tap still opens "Go Premium".
		goPremium(0);
		assertFalse(premium().contains("is_premium_playstore"));
		row("4").performClick();
		dialog("Go Premium");
		assertTrue(LessonsServer.playstoreActivations.isEmpty());
	}

	@Test
	public void anOwnedPlayStoreItemActivatesTheUser() throws Exception {
		playStore.markOwned("volume1", "myuniquepayload");
		goPremium(0);
		assertTrue(premium().getBoolean("is_premium_playstore", false));
		assertEquals(Start.ACCOUNT, premium().getString("playstore_Account_Lic", ""));
		waitFor(() -> premium().getBoolean("is_premium", false));
		assertTrue(premium().getBoolean("playstore_registration", false));
		assertEquals(Start.ACCOUNT, LessonsServer.playstoreActivations.get(0).get("email_id"));
		// The ANDROID_ID that Start.host set is sent as device_id.
		assertEquals("9774d56d682e549c", LessonsServer.playstoreActivations.get(0).get("device_id"));
		assertPremiumOffersTheDownload();
	}

	@Test
	public void atStartAnUnverifiedPurchaseIsNotRestored() throws Exception {
		playStore.markOwned("volume1", "myuniquepayload");
		// Premium state stored earlier, which the unverified purchase must not restore.
		premium().edit().putString("premium_string", "activation_id=1").putBoolean("playstore_registration", true).commit();
		launch("Work");
		// Waits until premium_string is cleared to an empty string, which marks the end of the
		// check.
		waitFor(() -> "".equals(premium().getString("premium_string", null)));
		assertFalse(premium().getBoolean("playstore_registration", true));
		assertFalse(premium().getBoolean("is_premium", false));
		assertTrue(LessonsServer.playstoreActivations.isEmpty());
	}

	@Test
	public void withoutTheBillingServiceTheListStillWorks() {
		// The bind now fails, so IabHelper's setup reports billing as unavailable at once.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		goPremium(0);
		assertEquals(2, Start.rows(activity).size());
		assertFalse(premium().contains("premium_string") || premium().contains("is_premium_playstore"));
	}
}
