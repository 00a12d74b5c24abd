package com.telreno.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telreno.R;

/**
 * Counts launches and, once the app has been used long enough, asks the user to rate it.
 */
public class AppRater {

	private static final String PREFS_NAME = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static void appLaunched(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (isPromptDue(prefs, LAUNCHES_UNTIL_PROMPT, DAYS_UNTIL_PROMPT)) {
			showDialog(activity, prefs, R.string.rate_title, R.string.rate_message, R.string.rate_now,
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}
	}

	/**
	 * Counts this launch in the prompt's preferences; true once both thresholds are passed, unless
	 * the user has answered for good.
	 */
	static boolean isPromptDue(SharedPreferences prefs, int launchesUntilPrompt, int daysUntilPrompt) {
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return false;
		}

		long now = System.currentTimeMillis();
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = now;
		}
		prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(DATE_FIRST_LAUNCH, firstLaunch).commit();

		return launchCount >= launchesUntilPrompt && now >= firstLaunch + daysUntilPrompt * DAY_MILLIS;
	}

	/**
	 * Asks once: the positive button opens the given screen and, like "never", stops the prompt;
	 * "later" starts counting again.
	 */
	static void showDialog(final Activity activity, final SharedPreferences prefs, int title, int message, int positive, final Intent positiveIntent) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
						activity.startActivity(positiveIntent);
					}
				})
				.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Start counting launches and days again from now
						prefs.edit().putLong(LAUNCH_COUNT, 0)
								.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				})
				.show();
	}
}
