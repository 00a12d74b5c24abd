/*
 * Tests the rating and premium prompts. Each helper counts launches and measures days from a
 * first-launch date kept in its own preferences file, and movePromptStart rewrites that date to
 * fake elapsed days. From these tests, the rating prompt shows on the seventh launch after three
 * days, and "never" stops it for good. The premium prompt shows on the tenth launch after five
 * days, and "later" restarts both counts from the next launch. "Buy" opens the purchase screen and
 * stops the prompt, while a premium user never sees it.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telreno.helpers.AppPremiumBeggar;
import com.telreno.helpers.AppRater;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rating and premium prompts after enough launches and days. */
public class PromptsTest extends AppTestCase {

	/**
	 * One day in milliseconds, as a long so that multiplying it by a day count cannot overflow
	 * int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void theRatingIsAskedOnTheSeventhLaunchAfterThreeDaysAndNeverStopsIt() {
		// Four days back clears the three-day threshold, so only the launch count holds the
		// prompt.
		movePromptStart("apprater", 4);
		for (int i = 1; i <= 6; i++) {
			launch();
		}
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		launch();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.rate_title), shadowOf(rating).getTitle().toString());
		click(rating, DialogInterface.BUTTON_NEGATIVE);
		launch();
		launch();

		// Two more launches after "never" add no dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void premiumIsOfferedOnTheTenthLaunchAfterFiveDaysLaterStartsOverAndBuyingOpensThePurchaseScreen() {
		// This first launch already counts once, so the loop from 2 to 9 brings the total to nine.
		Activity main = launch();
		movePromptStart("apppremiumbeggar", 6);
		for (int i = 2; i <= 9; i++) {
			AppPremiumBeggar.appLaunched(main);
		}
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// The tenth launch, six days in, shows the offer.
		AppPremiumBeggar.appLaunched(main);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.premium_beg_message), shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_NEUTRAL);
		// "Later" counts launches and days again from now
		for (int i = 1; i <= 10; i++) {
			AppPremiumBeggar.appLaunched(main);
		}
		// Ten launches, but the date was reset to now, so the days are not met.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		movePromptStart("apppremiumbeggar", 6);
		AppPremiumBeggar.appLaunched(main);
		// Back-dating the date again, the eleventh launch since "later" shows the second offer.
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppPremiumBeggar.appLaunched(main);
		// After "buy" no further offer appears.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void belowTheDaysThresholdNothingIsAskedHoweverManyTheLaunches() {
		Activity main = launch();
		// Two and four days are each one below the three- and five-day thresholds, so fifteen
		// launches still show nothing.
		movePromptStart("apprater", 2);
		movePromptStart("apppremiumbeggar", 4);
		for (int i = 2; i <= 15; i++) {
			AppRater.appLaunched(main);
			AppPremiumBeggar.appLaunched(main);
		}

		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void aPremiumUserIsNeverOfferedPremium() {
		billing.makeOwned(TelreNoApplication.PREMIUM_SKU);
		Activity main = launch();
		// Thirty days and fifteen launches meet both thresholds; only the owned item holds the
		// offer.
		movePromptStart("apppremiumbeggar", 30);
		for (int i = 2; i <= 15; i++) {
			AppPremiumBeggar.appLaunched(main);
		}

		assertTrue(app().isPremium());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	/** A start of the app from the launcher (no network chosen: main hands over to the chooser). */
	private Activity launch() {
		return start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
	}

	/** Moves the helper's first-launch date back, as the helper stores it. */
	private static void movePromptStart(String helperPreferences, int daysAgo) {
		// The date is written under the same key the helper reads, counting back from the current
		// clock.
		app().getSharedPreferences(helperPreferences, Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
	}
}
