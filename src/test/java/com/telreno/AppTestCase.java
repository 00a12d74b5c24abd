package com.telreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.android.vending.billing.UnpaidBillingService;
import com.telreno.helpers.Units;
import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.service.LocationService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part, shared by the tests: the stub server behind Java's proxy setting, the billing
 * stand-in registered for the billing intent before the app starts (the app binds to it in its
 * onCreate), location fixes, and running the main looper while the app's background work ends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestCase {

	static final String BILLING_INTENT = "com.android.vending.billing.InAppBillingService.BIND";

	private static int port;

	protected final UnpaidBillingService billing = new UnpaidBillingService();

	protected LocationService locationService;

	@Before
	public void prepareHost() throws Exception {
		startStubServer();
		// Needs no application: the app is created by the first app() call, after this.
		new ShadowApplication().setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING_INTENT).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	/** Starts the stub server once on the sample data and points the proxy setting at it. */
	static synchronized void startStubServer() throws Exception {
		if (port == 0) {
			port = StubServer.start(0, new File("stubs/data")).getAddress().getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the proxy setting where nothing listens: every server call fails until startStubServer. */
	static void stopServers() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	/** The app, started from the manifest on the first call. */
	protected static TelreNoApplication app() {
		return (TelreNoApplication) RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		if (locationService == null) {
			// Android would create the app's location service for the screens that bind to it.
			locationService = Robolectric.buildService(LocationService.class).create().get();
			Intent bind = new Intent(app(), LocationService.class);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), locationService.onBind(bind));
		}
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Drives a started activity's lifecycle as Android would: recreate() for a rotation. */
	protected static <T extends Activity> ActivityController<T> controller(T activity) {
		return ReflectionHelpers.getField(shadowOf(activity), "controller");
	}

	/** Starts the activity that the given one asked Android to start. */
	protected Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** A network of the sample data, as the networks API serves it. */
	protected static Network network(int id) throws Exception {
		for (Network network : NetworkLogic.getInstance().getNetworks(app().getString(R.string.api_url), true)) {
			if (network.getIdNetwork() == id) {
				return network;
			}
		}
		throw new AssertionError("no network " + id);
	}

	/** A new process: what the app kept in memory is gone, what it saved stays. */
	protected static void restartApp() {
		app().onTerminate();
		NetworkLogic.getInstance().setSelectedNetwork(null);
		NetworkLogic.getInstance().resetCache();
		StationLogic.getInstance().resetCache();
		Units.unitSystem = Units.UnitSystem.METRIC;
		app().onCreate();
	}

	/** Taps the settings row of the given preference. */
	protected static void clickPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Gives the device a fix: every listener of the location providers receives it. */
	protected static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
		idle();
		return location;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
