/*
 * Drives the settings screen and checks where its values end up. The about entries open their
 * links and the legal dialog. The units checkbox changes the distances the network chooser prints,
 * both at once and after a restart. The user name preference is the name that a comment sent from
 * the comments screen carries to the server. networkDistances opens the chooser from settings,
 * gives a location fix and reads every row's distance, so it serves as the common check for units.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telreno.helpers.Units;
import com.telreno.model.Comment;
import com.telreno.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: units and user name stored where they are read. */
public class SettingsTest extends AppTestCase {

	/**
	 * Units.unitSystem is static and outlives a single test, so a test that switches to imperial
	 * would otherwise change the distances later tests expect.
	 */
	@After
	public void metricAgain() {
		Units.unitSystem = Units.UnitSystem.METRIC;
	}

	/**
	 * idle runs the work queued during start before the test reads any preference.
	 */
	private ConfigActivity openSettings() {
		ConfigActivity settings = start(ConfigActivity.class, new Intent(app(), ConfigActivity.class));
		idle();
		return settings;
	}

	/** The network chooser from the settings, with the user in Madrid: each network's distance as shown. */
	private List<String> networkDistances(ConfigActivity settings) throws Exception {
		clickPreference(settings, "networkPref");
		NetworkSelectionActivity chooser = (NetworkSelectionActivity) startNext(settings);
		// The fix arrives only after the chooser opens. Until then the rows show "?", which the
		// wait below skips past.
		fix(40.4168, -3.7038);
		ListView list = (ListView) chooser.findViewById(R.id.networkList);
		waitFor(() -> list.getAdapter() != null && !"?".equals(distance(list, 0)));
		List<String> distances = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			distances.add(distance(list, i));
		}
		return distances;
	}

	private static String distance(ListView list, int position) {
		// Builds a fresh row view from the adapter for the position and reads its distance label.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.networkDistance)).getText().toString();
	}

	@Test
	public void showsVersionLinksLegalNoticesAndOpensNetworkChooser() throws Exception {
		ConfigActivity settings = openSettings();
		assertEquals("Version 1.0", settings.findPreference("versionPref").getSummary().toString());

		clickPreference(settings, "licensesPref");
		assertEquals(settings.getString(R.string.licenses_url), shadowOf(settings).getNextStartedActivity().getDataString());
		clickPreference(settings, "authorPref");
		assertEquals(settings.getString(R.string.author_url), shadowOf(settings).getNextStartedActivity().getDataString());

		clickPreference(settings, "legalPref");
		AlertDialog legal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(legal.isShowing());
		assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(settings), shadowOf(legal).getMessage().toString());

		// Nearest first, in metres and kilometres by default.
		assertEquals("[2 m, 303.17 km, 506.65 km]", networkDistances(settings).toString());
	}

	@Test
	public void imperialUnitsChosenInSettingsShowAtOnceAndAfterRestart() throws Exception {
		ConfigActivity settings = openSettings();
		CheckBoxPreference metric = (CheckBoxPreference) settings.findPreference("unitSystem");
		assertTrue(metric.isChecked());
		// A checked box means metric, so one click switches to imperial.
		clickPreference(settings, "unitSystem");
		assertFalse(metric.isChecked());
		// These are the metric distances converted: 303.17 km / 1.609344 = 188.38 mi and 506.65 km
		// / 1.609344 = 314.82 mi.
		assertEquals("[3 yd, 188.38 mi, 314.82 mi]", networkDistances(settings).toString());

		// The app starts again on the same files.
		restartApp();
		settings = openSettings();
		assertFalse(((CheckBoxPreference) settings.findPreference("unitSystem")).isChecked());
		assertEquals("[3 yd, 188.38 mi, 314.82 mi]", networkDistances(settings).toString());
	}

	@Test
	public void commentsCarryTheUserNameSetInSettings() throws Exception {
		ConfigActivity settings = openSettings();
		EditTextPreference userName = (EditTextPreference) settings.findPreference("userNamePref");
		clickPreference(settings, "userNamePref");
		userName.getEditText().setText("Rosa");
		((AlertDialog) userName.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button stores the typed name in the preference, and idle runs the callbacks
		// that follow the click.
		idle();
		assertEquals("Rosa", userName.getText());

		Station opera = CommentsTest.mesetaStation("103");
		StationCommentsActivity_ screen = start(StationCommentsActivity_.class,
				new Intent(app(), StationCommentsActivity_.class).putExtra("station", opera));
		waitFor(() -> CommentsTest.list(screen).getAdapter() != null);
		String text = "Signed " + UUID.randomUUID();
		CommentsTest.send(screen, text);
		// A row shows the name followed by the text, so this wait passes only once the sent
		// comment is listed under the name from settings.
		waitFor(() -> CommentsTest.rows(screen).contains("Rosa " + text));
		// The server's copy is read as well, so the name is checked in what was sent and not only
		// in what was drawn.
		Comment held = CommentsTest.serverComment(opera, text);
		assertEquals("Rosa", held.user_name);
	}
}
