/*
 * Tests the network chooser, opened from the main screen when no network is saved, or from the
 * settings. Once the network list has downloaded, a location fix orders it nearest first. If the
 * fix lies within the nearest network's radius, that network fills the detected label, and from
 * the main screen it is also offered in a dialog. Picking a row asks for confirmation, then saves
 * the network's URL to the preferences and the network file. From the main screen the chooser then
 * finishes and opens main; from the settings it stays open, updates its subtitle and reports
 * success. holdDownloads blocks AsyncTask's serial executor so a test can place fixes, recreation
 * or leaving the screen before the download runs.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.helpers.AlertDialogFragment;
import com.telreno.logic.NetworkLogic;
import com.telreno.model.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The network chooser, opened from the main screen or from the settings. */
public class NetworkSelectionTest extends AppTestCase {

	/**
	 * The station URLs the chooser is expected to save for networks 1 and 3.
	 */
	private static final String MESETA_URL = "http://api.cyclehub.example/networks/1/stations";
	private static final String HUERTA_URL = "http://api.cyclehub.example/networks/3/stations";

	@Test
	public void fromMainTheListIsNearestFirstAndAPickedRowIsConfirmedSavedAndOpensMain() throws Exception {
		NetworkSelectionActivity chooser = openFromMain();
		fix(41.3851, 2.1734); // Barcelona
		ListView list = loadedList(chooser);

		// Nearest first as seen from Barcelona.
		assertEquals(Arrays.asList("Litoral bici", "Huerta bici", "Meseta bici"), names(list));
		assertEquals("Litoral bici", detected(chooser));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Litoral bici", shadowOf(offer).getTitle().toString());
		// Declining the offer saves nothing.
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app().hasBikeProvider());

		// Position 2 is Meseta bici in the order asserted above; performItemClick only hands the
		// null view on to the item listener.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		idle();
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Meseta bici", shadowOf(confirmation).getTitle().toString());
		assertEquals(app().getString(R.string.network_provider_confirmation), shadowOf(confirmation).getMessage().toString());
		click(confirmation, DialogInterface.BUTTON_POSITIVE);

		// Both stores are checked: the preference and the serialized network file.
		assertEquals(MESETA_URL, urlPreference());
		assertEquals(MESETA_URL, NetworkLogic.getInstance().loadNetworkFromFile(TelreNoApplication.SELECTED_NETWORK_FILE).getUrl());
		assertTrue(chooser.isFinishing());
		// The finishing chooser started main; startNext builds that activity.
		Activity main = startNext(chooser);
		assertTrue(main instanceof TelreNoMainActivity_);
		assertFalse(main.isFinishing());
	}

	@Test
	public void theNearestNetworkIsDetectedAndOfferedOnlyInsideItsRadius() throws Exception {
		NetworkSelectionActivity chooser = openFromMain();
		fix(40.5968, -3.70379); // 20 km north of Madrid's centre, its radius is 15 km
		ListView list = loadedList(chooser);

		assertEquals("Meseta bici", names(list).get(0));
		// Outside the 15 km radius the label falls back to no_data and no offer is shown.
		assertEquals(app().getString(R.string.no_data), detected(chooser));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		fix(40.5068, -3.70379); // 10 km north
		assertEquals("Meseta bici", detected(chooser));
		// Once inside the radius, exactly one offer dialog appears.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// A further fix while it is open offers nothing more
		fix(40.4168, -3.7038);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Accepting the offer saves the network the same way a confirmed row does.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(MESETA_URL, urlPreference());
		assertTrue(chooser.isFinishing());
		assertEquals(TelreNoMainActivity_.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFixKnownBeforeTheListArrivesIsOfferedOnce() throws Exception {
		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		fix(40.42, -3.70); // Madrid, before the chooser opens
		// The download waits until the service has handed the fix on
		CountDownLatch connected = holdDownloads();
		NetworkSelectionActivity chooser = (NetworkSelectionActivity) startNext(main);
		// Lets the chooser take the fix already known to the service while the blocker still holds
		// the download.
		idle();
		// Frees the blocking task, so the download queued behind it runs next.
		connected.countDown();
		loadedList(chooser);

		assertEquals("Meseta bici", detected(chooser));
		// Only one offer fragment, although the fix came before the list and could be handled
		// again once the list arrives.
		assertEquals(1, offers(chooser).size());
	}

	@Test
	public void withoutAnyLocationTappingTheLocationIconOffersToTryAgain() throws Exception {
		NetworkSelectionActivity chooser = openFromMain();
		loadedList(chooser);
		assertEquals(app().getString(R.string.no_data), detected(chooser));

		// Neither fix nor saved location exists, so tapping the icon leads to a warning with a
		// retry.
		chooser.findViewById(R.id.locationIcon).performClick();
		idle();

		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.warning), shadowOf(retry).getTitle().toString());
		// Readable: no character lost to a wrong encoding
		assertFalse(shadowOf(retry).getMessage().toString().contains("\ufffd"));
	}

	@Test
	public void openedFromTheSettingsAPickUpdatesTheSubtitleAndSaysTheChangeSucceeded() throws Exception {
		// A network is already saved, so the chooser opens with it as its subtitle.
		app().changeBikeProvider(network(1));
		ConfigActivity config = start(ConfigActivity.class, new Intent(app(), ConfigActivity.class));
		clickPreference(config, "networkPref");
		NetworkSelectionActivity chooser = (NetworkSelectionActivity) startNext(config);
		assertEquals("Meseta bici", chooser.getSupportActionBar().getSubtitle());
		fix(40.4168, -3.7038); // Madrid
		ListView list = loadedList(chooser);

		// Detected, but only the main screen's chooser offers it
		assertEquals("Meseta bici", detected(chooser));
		// The settings chooser fills the label but shows no offer dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// Found by name, because the list order depends on the fix.
		int huerta = names(list).indexOf("Huerta bici");
		list.performItemClick(null, huerta, list.getItemIdAtPosition(huerta));
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals("Huerta bici", chooser.getSupportActionBar().getSubtitle());
		assertEquals(app().getString(R.string.changes_succesful),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(HUERTA_URL, urlPreference());
		// From the settings the chooser stays open and starts nothing.
		assertFalse(chooser.isFinishing());
		assertNull(shadowOf(chooser).getNextStartedActivity());
	}

	@Test
	public void aFailedNetworksDownloadClosesTheChooserWithAnError() throws Exception {
		// Clearing the cache forces a real download; with the servers stopped, that download
		// fails.
		NetworkLogic.getInstance().resetCache();
		stopServers();
		try {
			NetworkSelectionActivity chooser = openFromMain();
			waitFor(chooser::isFinishing);
			assertEquals(app().getString(R.string.error_cant_recover_info), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarted in finally so later tests have a server even if this one fails.
			startStubServer();
		}
	}

	@Test
	public void anOfferOpenWhenTheScreenIsRecreatedIsMadeAgainAndWorks() throws Exception {
		NetworkSelectionActivity chooser = openFromMain();
		fix(40.4168, -3.7038); // Madrid
		loadedList(chooser);
		assertEquals(1, offers(chooser).size());

		// The controller rebuilds the activity; the offer fragment is restored into the new
		// instance.
		chooser = controller(chooser).recreate().get();
		loadedList(chooser);
		// The same fix arrives again after recreation, yet there must still be a single offer and
		// no duplicate.
		fix(40.4168, -3.7038);
		List<AlertDialogFragment> offers = offers(chooser);
		assertEquals(1, offers.size());
		// The restored fragment's dialog still drives the save and the finish.
		click((AlertDialog) offers.get(0).getDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MESETA_URL, urlPreference());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void aDownloadThatFailsAfterTheUserLeftTheChooserEndsQuietly() throws Exception {
		NetworkLogic.getInstance().resetCache();
		stopServers();
		// The download waits until the user has left
		CountDownLatch left = holdDownloads();
		try {
			// The chooser is paused, stopped and destroyed while its download is still held.
			controller(openFromMain()).pause().stop().destroy();
			left.countDown();
			CountDownLatch downloaded = new CountDownLatch(1);
			// The serial executor runs one task at a time, so this task runs only after the failed
			// download has finished, and awaiting it waits for that.
			AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
			downloaded.await();
			// Runs the download's result on the main thread against the destroyed chooser; the
			// test passes if nothing is thrown.
			idle();
		} finally {
			startStubServer();
		}
	}

	/** Holds the app's next download (AsyncTask's serial executor) until the latch is counted down. */
	private static CountDownLatch holdDownloads() {
		CountDownLatch latch = new CountDownLatch(1);
		// The blocking task takes the serial executor, so every AsyncTask queued after it waits;
		// an interrupt becomes an AssertionError.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		return latch;
	}

	private static List<AlertDialogFragment> offers(NetworkSelectionActivity chooser) {
		List<AlertDialogFragment> offers = new ArrayList<AlertDialogFragment>();
		// instanceof also skips any null entries in the fragment list.
		for (Fragment fragment : chooser.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AlertDialogFragment) {
				offers.add((AlertDialogFragment) fragment);
			}
		}
		return offers;
	}

	private NetworkSelectionActivity openFromMain() throws Exception {
		TelreNoMainActivity main = start(TelreNoMainActivity_.class, new Intent(Intent.ACTION_MAIN));
		return (NetworkSelectionActivity) startNext(main);
	}

	private static ListView loadedList(Activity chooser) throws Exception {
		ListView list = (ListView) chooser.findViewById(R.id.networkList);
		// The adapter is set only once the networks have downloaded, so a non-null adapter means
		// the list is ready.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Network) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static String detected(Activity chooser) {
		return ((TextView) chooser.findViewById(R.id.locationDetected)).getText().toString();
	}

	private static String urlPreference() {
		// Returns "" when no network URL has been saved.
		return app().getSharedPreferences(TelreNoApplication.CONFIGURATION_FILE, Context.MODE_PRIVATE).getString("urlNetwork", "");
	}
}
