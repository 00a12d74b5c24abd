package com.telreno.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telreno.PurchaseActivity;
import com.telreno.R;
import com.telreno.TelreNoApplication;

/**
 * Counts launches and, once the app has been used long enough, offers premium to a user who
 * hasn't bought it. Asks the way AppRater does, with its own count.
 */
public class AppPremiumBeggar {

	private static final String PREFS_NAME = "apppremiumbeggar";

	private static final int LAUNCHES_UNTIL_PROMPT = 10;
	private static final int DAYS_UNTIL_PROMPT = 5;

	public static void appLaunched(Activity activity) {
		if (TelreNoApplication.getApplication().isPremium()) {
			return;
		}

		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (AppRater.isPromptDue(prefs, LAUNCHES_UNTIL_PROMPT, DAYS_UNTIL_PROMPT)) {
			// The purchase screen stays reachable from the settings
			AppRater.showDialog(activity, prefs, R.string.premium_title, R.string.premium_beg_message, R.string.buy_premium,
					new Intent(activity, PurchaseActivity.class));
		}
	}
}
