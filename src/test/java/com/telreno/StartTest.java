/*
 * Checks what the Application restores from storage when it starts again, and what the launcher
 * activity does in three starting states. The first test saves a network, its stations and
 * imperial units, then calls restartApp. It expects all of them to be loaded, along with fonts and
 * the image loader, and main to open on its middle tab. The other two tests cover starting with no
 * saved network, which hands over to the network chooser, and starting with location off, which
 * offers the location settings.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telreno.helpers.Units;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the Application sets up at start, and the screen the launcher opens. */
public class StartTest extends AppTestCase {

	@Test
	public void theSavedNetworkItsCachedStationsAndTheUnitsAreLoadedAtStartAndMainOpensOnTheNearTab() throws Exception {
		// A first run: the user chose Madrid, its stations were downloaded, imperial units were set.
		Network madrid = network(1);
		app().changeBikeProvider(madrid);
		StationLogic.getInstance().getStations(madrid, true);
		// false for "unitSystem" means imperial; it is the same key the settings checkbox stores,
		// checked for metric.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("unitSystem", false).commit();
		try {
			restartApp();

			assertEquals(madrid.getUrl(), NetworkLogic.getInstance().getSelectedNetwork().getUrl());
			assertTrue(app().hasBikeProvider());
			// The stations load asynchronously after the restart, so the test waits for one known
			// id before counting the six of the saved network.
			waitFor(() -> StationLogic.getInstance().getStationWithId("101") != null);
			assertEquals(6, StationLogic.getInstance().getMemoryCachedStations().size());
			assertEquals(Units.UnitSystem.IMPERIAL, Units.unitSystem);
			assertNotNull(app().getFonts().ROBOTO_CONDENSED);
			assertTrue(ImageLoader.getInstance().isInited());

			TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
			assertFalse(main.isFinishing());
			ActionBar actionBar = main.getSupportActionBar();
			assertEquals(3, actionBar.getTabCount());
			// Index 1 of the three tabs is the near tab, whose content sits in the container as
			// NearFragment.
			assertEquals(1, actionBar.getSelectedNavigationIndex());
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NearFragment);
		} finally {
			// Units.unitSystem is static, so it is put back to metric even when an assertion
			// fails, keeping later tests in metric.
			Units.unitSystem = Units.UnitSystem.METRIC;
		}
	}

	@Test
	public void withoutANetworkTheChooserOpensFromMainAndMainFinishes() {
		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));

		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NetworkSelectionActivity.class.getName(), next.getComponent().getClassName());
		// Main finishes right after handing over, and marks the chooser's intent with the fromMain
		// extra.
		assertTrue(next.getBooleanExtra("fromMain", false));
	}

	@Test
	public void withLocationOffAWarningOffersTheLocationSettings() {
		LocationManager locationManager = app().getSystemService(LocationManager.class);
		// With both providers off, main shows its warning as soon as it starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.gps_needed), shadowOf(warning).getMessage().toString());
		// The positive button opens the system location settings and finishes main.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
	}
}
