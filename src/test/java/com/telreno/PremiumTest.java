/*
 * Tests premium through the billing service: a purchase from the settings' purchase screen does
 * not complete and premium stays off. An item the store already owns when main starts hides the
 * ad. When the store reports the item later, checkForPremium posts an event that hides an ad
 * already shown.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buying premium through the billing service, and the ad on the main screen. */
public class PremiumTest extends AppTestCase {

	@Test
	public void buyingFromTheSettingsDoesNotCompleteWithTheUnpaidBillingAndPremiumStaysOff() throws Exception {
		app();
		// Lets the billing service bind before it is asserted and used.
		idle();
		// Bound, so the answer below is the billing service's
		assertNotNull(app().getInAppBillingService());
		ConfigActivity config = start(ConfigActivity.class, new Intent(app(), ConfigActivity.class));
		clickPreference(config, "premiumPref");
		PurchaseActivity purchase = (PurchaseActivity) startNext(config);

		purchase.findViewById(R.id.buyPremium).performClick();

		// The toast reports the failure; the purchase screen stays open.
		assertEquals(app().getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(app().isPremium());
		assertFalse(purchase.isFinishing());
	}

	@Test
	public void premiumOwnedWhenTheAppStartsHidesTheAd() throws Exception {
		// Marked owned before main starts, so the startup check already finds it.
		billing.makeOwned(TelreNoApplication.PREMIUM_SKU);
		app().changeBikeProvider(network(1));

		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		idle();

		assertTrue(app().isPremium());
		// GONE, not INVISIBLE, so the ad's layout takes no space.
		assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());
	}

	@Test
	public void withoutPremiumTheAdShowsUntilThePremiumEventHidesIt() throws Exception {
		app().changeBikeProvider(network(1));
		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		View ad = main.findViewById(R.id.ad_layout);
		assertEquals(View.VISIBLE, ad.getVisibility());

		// The store now reports the item (bought elsewhere); the check posts the event over the bus
		billing.makeOwned(TelreNoApplication.PREMIUM_SKU);
		app().checkForPremium();
		// The event travels over the bus and only reaches main once pending work runs.
		idle();

		assertTrue(app().isPremium());
		assertEquals(View.GONE, ad.getVisibility());
	}
}
