/*
 * Drives the favourite-station widget through Robolectric's widget manager, from placing and
 * configuring it to updates, taps and deletion. The configuration activity lists the chosen
 * network's stations and stores a network URL, station id and name per widget in the
 * FAVORITE_WIDGETS preferences. The keys are "favwidget_", the widget id and a suffix. The update
 * service redraws every widget from those preferences. update and tap first drain Robolectric's
 * queues of started services and activities, so the next entry read is the one their own call
 * caused.
 */
package com.telreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;
import com.telreno.widget.FavoriteAppWidgetConfiguration_;
import com.telreno.widget.FavoriteAppWidgetProvider;
import com.telreno.widget.FavoriteAppWidgetProvider.FavoriteWidgetUpdateService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The favourite-station widget, from placing and configuring it to its updates and removal. */
public class WidgetTest extends AppTestCase {

	/**
	 * The stations URL of the network that chooseNetwork(0) selects, which the configuration
	 * stores under the networkUrl key.
	 */
	private static final String MESETA_URL = "http://api.cyclehub.example/networks/1/stations";

	@Test
	public void placingTheWidgetListsStationsNearestFirstAndSavesTheNamedChoice() throws Exception {
		chooseNetwork(0);
		Location nearAtocha = new Location("gps");
		nearAtocha.setLatitude(40.4066);
		nearAtocha.setLongitude(-3.6903);
		// The configuration orders stations by distance from this last location.
		app().setLastLocation(nearAtocha);
		int id = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);

		FavoriteAppWidgetConfiguration_ config = configure(id);
		ListView list = (ListView) config.findViewById(R.id.stationList);
		assertEquals(6, list.getAdapter().getCount());
		// The file lists puerta del sol first; atocha, then retiro, are nearest the fix.
		assertEquals("Atocha", list.getAdapter().getItem(0));
		assertEquals("Retiro", list.getAdapter().getItem(1));

		// Without a name the choice is refused.
		list.performItemClick(null, 1, 1);
		idle();
		// With the name field empty, the click shows an error dialog, keeps the activity open and
		// saves nothing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.error_not_name_specified), shadowOf(dialog).getMessage());
		assertFalse(config.isFinishing());
		assertFalse(prefs().contains("favwidget_" + id + "_station"));

		// Position 1 is Retiro in the nearest-first list, saved under its station id 105.
		pick(config, 1, "Park");
		assertEquals(MESETA_URL, prefs().getString("favwidget_" + id + "_networkUrl", null));
		assertEquals("105", prefs().getString("favwidget_" + id + "_station", null));
		assertEquals("Park", prefs().getString("favwidget_" + id + "_name", null));
		// The widget is drawn at once with that station's counts, 18 bikes and 6 free.
		assertWidget(id, "Park", "18", "6");
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// RESULT_OK with the widget id in the result intent tells the system the widget was
		// configured.
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("105", stationOpenedByTap(id).getIdStation());
	}

	@Test
	public void twoPlacedWidgetsEachOpenTheirOwnStation() throws Exception {
		chooseNetwork(0);
		int first = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		pick(configure(first), 0, "Sun");
		int second = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		pick(configure(second), 1, "Square");

		// Each widget's tap opens its own station, so configuring the second widget leaves the
		// first one's choice intact.
		assertEquals("101", stationOpenedByTap(first).getIdStation());
		assertEquals("102", stationOpenedByTap(second).getIdStation());
	}

	@Test
	public void configurationWithoutWidgetIdNetworkOrStationsIsCancelled() throws Exception {
		// No network chosen yet (no my_network.json).
		Activity noNetwork = start(FavoriteAppWidgetConfiguration_.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// Without a saved network, the activity cancels at once and shows a toast.
		assertTrue(noNetwork.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noNetwork).getResultCode());
		assertEquals(app().getString(R.string.error_not_selected_network), ShadowToast.getTextOfLatestToast());

		// An intent without a widget id is cancelled too.
		Activity noId = start(FavoriteAppWidgetConfiguration_.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
		assertTrue(noId.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());

		// A saved network whose stations can't be downloaded (the server answers 404).
		app().changeBikeProvider(new Network(9, "Nowhere bici", "Nowhere", 40000000, -3000000, 1000,
				"http://api.cyclehub.example/networks/9/stations"));
		Activity noStations = start(FavoriteAppWidgetConfiguration_.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// The failing download runs in the background, so the test waits for the activity to
		// finish.
		waitFor(noStations::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noStations).getResultCode());
		assertEquals(app().getString(R.string.error_cant_recover_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updatesShowLiveCountsOrThePlaceholderAndDeletingClearsOnlyThatWidget() throws Exception {
		int found = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		int missing = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		// Three states are set up: a saved station that exists, a saved station id the download
		// lacks, and no saved keys at all.
		int unconfigured = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		// What the configuration screen saves for the first two.
		prefs().edit().putString("favwidget_" + found + "_networkUrl", MESETA_URL)
				.putString("favwidget_" + found + "_station", "104").putString("favwidget_" + found + "_name", "Work")
				.putString("favwidget_" + missing + "_networkUrl", MESETA_URL)
				.putString("favwidget_" + missing + "_station", "999").putString("favwidget_" + missing + "_name", "Gone")
				.commit();

		// An update of any widget refreshes every one, through the service.
		update(found);

		String placeholder = app().getString(R.string.num_placeholder);
		assertWidget(found, "Work", "5", "19");
		assertEquals("104", stationOpenedByTap(found).getIdStation());
		// For a station id missing from the download, the counts show the placeholder and a tap
		// opens main instead of a detail.
		assertWidget(missing, "Gone", placeholder, placeholder);
		assertEquals(TelreNoMainActivity.class.getName(), tap(missing).getComponent().getClassName());
		// A widget with no saved keys shows the app name.
		assertWidget(unconfigured, app().getString(R.string.app_name), placeholder, placeholder);
		assertEquals(TelreNoMainActivity.class.getName(), tap(unconfigured).getComponent().getClassName());

		// The system's deletion broadcast.
		widgets().getAppWidgetProviderFor(found).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, found));
		assertFalse(prefs().contains("favwidget_" + found + "_networkUrl"));
		assertFalse(prefs().contains("favwidget_" + found + "_station"));
		assertFalse(prefs().contains("favwidget_" + found + "_name"));
		// Only the deleted widget's keys are removed; the other widgets' keys stay.
		assertEquals("999", prefs().getString("favwidget_" + missing + "_station", null));
	}

	@Test
	public void aTapAfterANetworkSwitchOpensTheStationWithTheCountsOfTheLastUpdate() throws Exception {
		chooseNetwork(0);
		// The app's last download, which the configuration lists, is older than the server's counts.
		List<Station> downloaded = StationLogic.getInstance().getStations(network(1), true);
		// Index 3 is Atocha, id 104. Its counts are replaced by 1 and 14 in the memory cache only,
		// so the configuration lists counts that differ from the server's 5 and 19.
		Station atocha = downloaded.get(3);
		downloaded.set(3, new Station(atocha.getNetwork(), "104", atocha.getName(), atocha.getLatitudeE6(),
				atocha.getLongitudeE6(), 1, 14, atocha.getTimestamp()));
		StationLogic.getInstance().storeMemoryCachedStations(downloaded);
		int id = widgets().createWidget(FavoriteAppWidgetProvider.class, R.layout.widget_favorite);
		pick(configure(id), 3, "Work");
		// The first drawing uses the cached list the configuration showed.
		assertWidget(id, "Work", "1", "14");

		// The user switches to another network; the widget's next update shows the live counts.
		app().changeBikeProvider(network(2));
		// The widget still shows live counts although another network is now selected, because the
		// update reads its own saved network URL.
		update(id);
		assertWidget(id, "Work", "5", "19");

		// Tapped in a new process, whose memory holds no station of the widget's network.
		restartApp();
		// The tap intent carries the station as the last update drew it, so the detail shows 5 and
		// 19 even though memory holds no station of that network.
		Activity detail = start(StationDetailActivity_.class, tap(id));
		assertEquals("5", ((TextView) detail.findViewById(R.id.stationBikes)).getText().toString());
		assertEquals("19", ((TextView) detail.findViewById(R.id.stationEmpty)).getText().toString());
	}

	/**
	 * The system's update of one widget, which refreshes every one through the service; returns
	 * once the service's worker thread has applied the whole update.
	 */
	private static void update(int widgetId) {
		// Each getNextStartedService call removes one entry, so the empty loop clears services
		// started earlier and the next one read is the one onUpdate starts.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		widgets().getAppWidgetProviderFor(widgetId).onUpdate(app(), AppWidgetManager.getInstance(app()), new int[] {widgetId});
		Intent update = shadowOf(app()).getNextStartedService();
		assertEquals(FavoriteWidgetUpdateService.class.getName(), update.getComponent().getClassName());
		// Starting the service hands it the intent, and its handling runs on the service's own
		// worker looper rather than the main one.
		FavoriteWidgetUpdateService service = Robolectric.buildService(FavoriteWidgetUpdateService.class, update)
				.create().startCommand(0, 1).get();
		// Blocks until the worker's queue, which holds the intent, is empty.
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).idle();
	}

	private static void chooseNetwork(int index) throws Exception {
		// The index selects from the network list as fetched from the API url.
		Network network = NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true).get(index);
		app().changeBikeProvider(network);
	}

	/** Starts the configuration as the launcher does when the widget is placed; returns it once listed. */
	private FavoriteAppWidgetConfiguration_ configure(int widgetId) throws Exception {
		FavoriteAppWidgetConfiguration_ config = start(FavoriteAppWidgetConfiguration_.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		ListView list = (ListView) config.findViewById(R.id.stationList);
		// The station list gets its adapter only after the stations load, so the method returns
		// once the list is filled.
		waitFor(() -> list.getAdapter() != null);
		return config;
	}

	/**
	 * The name is typed before the click, since the click both checks the name and saves the
	 * choice.
	 */
	private static void pick(FavoriteAppWidgetConfiguration_ config, int position, String name) {
		((EditText) config.findViewById(R.id.stationName)).setText(name);
		((ListView) config.findViewById(R.id.stationList)).performItemClick(null, position, position);
	}

	private static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("FAVORITE_WIDGETS", Context.MODE_PRIVATE);
	}

	private static String text(int widgetId, int viewId) {
		return ((TextView) widgets().getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private static void assertWidget(int widgetId, String name, String bikes, String free) {
		assertEquals(name, text(widgetId, R.id.stationName));
		assertEquals(bikes, text(widgetId, R.id.freeBikes));
		assertEquals(free, text(widgetId, R.id.freeSpots));
	}

	private static View launcher(int widgetId) {
		View view = widgets().getViewFor(widgetId);
		// The widget's root view may itself be the launcher, so it is checked before its children
		// are searched.
		return view.getId() == R.id.launcher ? view : view.findViewById(R.id.launcher);
	}

	/** Taps the widget and returns the activity intent it sends. */
	private static Intent tap(int widgetId) {
		// Same draining as in update, this time for started activities.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		// performClick returns true only when a click listener handled the click, so this fails
		// for a widget without a tap action.
		assertTrue(launcher(widgetId).performClick());
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		// The tap must start exactly one activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The manifest declares what the tap opens.
		assertNotNull(app().getPackageManager().resolveActivity(started, 0));
		return started;
	}

	private static Station stationOpenedByTap(int widgetId) {
		Intent started = tap(widgetId);
		assertEquals(StationDetailActivity_.class.getName(), started.getComponent().getClassName());
		// The station is read back from the intent's parcelable extra, which is what the detail
		// screen would receive.
		return started.getParcelableExtra("station");
	}
}
