/*
 * Builds the settings and about screen from a preference XML resource and wires its entries to
 * actions: viewing URLs held in string resources, launching other app screens, switching the unit
 * system and showing Google Play services license text in a dialog. onCreate attaches every
 * listener once. onStart refreshes the network summary, because the selection can change on the
 * network screen launched from here, and it opens an analytics session that onStop closes. The
 * action bar's up arrow finishes the activity.
 */
package com.telreno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telreno.helpers.Units;
import com.telreno.logic.NetworkLogic;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ConfigActivity extends SherlockPreferenceActivity {

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.configuration);

		addPreferencesFromResource(R.xml.preference_about);

		Preference version = findPreference("versionPref");
		// Fallback value, kept when the package info lookup below throws.
		String versionString = "X";
		try
		{
			versionString = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// version_number is a format string, so the looked-up version name is inserted into it.
		String fullVersion = getString(R.string.version_number, versionString);
		version.setSummary(fullVersion);

		Preference licenses = findPreference("licensesPref");
		licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The intent is started from the application context rather than an Activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK for that; without it startActivity
				// throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(getApplicationContext().getString(R.string.licenses_url)));

				getApplicationContext().startActivity(intent);

				// Returning false reports the click as not consumed, so the preference's own click
				// handling still runs after this listener.
				return false;
			}
		});

		Preference author = findPreference("authorPref");
		author.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(getApplicationContext().getString(R.string.author_url)));

				getApplicationContext().startActivity(intent);

				return false;
			}
		});

		Preference suggestions = findPreference("suggestions");
		suggestions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), SuggestionActivity_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplicationContext().startActivity(intent);

				return false;
			}
		});

		Preference problems = findPreference("problems");
		problems.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), ProblemActivity_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplicationContext().startActivity(intent);

				return false;
			}
		});

		Preference networks = findPreference("networkPref");
		// The same summary logic runs again in onStart, so this only covers the first display.
		if (NetworkLogic.getInstance().hasSelectedNetwork()) {
			networks.setSummary(NetworkLogic.getInstance().getSelectedNetwork().getName());
		} else {
			networks.setSummary("");
		}
		networks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), NetworkSelectionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplicationContext().startActivity(intent);

				return false;
			}
		});

		Preference premium = findPreference("premiumPref");
		premium.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplicationContext().startActivity(intent);

				return false;
			}
		});

		CheckBoxPreference unitSystem = (CheckBoxPreference) findPreference("unitSystem");
		unitSystem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the checkbox's new checked state: checked means metric and unchecked
				// means imperial.
				boolean isMetric = (Boolean) newValue;

				// Units.unitSystem is static, so this takes effect immediately for any code that
				// reads it.
				Units.unitSystem = isMetric ? Units.UnitSystem.METRIC : Units.UnitSystem.IMPERIAL;

				// Returning true accepts the change and lets the checkbox store it; false would
				// reject the new value.
				return true;
			}
		});

		Preference legal = findPreference("legalPref");
		legal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The builder takes the activity rather than the application context because a
				// dialog needs an activity window.
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setMessage(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(ConfigActivity.this));
				builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The key comes from a string resource; each session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		// Returning from the network selection screen passes through onStart, so the newly chosen
		// network's name appears here.
		Preference networks = findPreference("networkPref");
		if (NetworkLogic.getInstance().hasSelectedNetwork()) {
			networks.setSummary(NetworkLogic.getInstance().getSelectedNetwork().getName());
		} else {
			networks.setSummary("");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// This is the up arrow enabled in onCreate; finishing returns to the previous screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			// Every other item is left to the superclass.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
