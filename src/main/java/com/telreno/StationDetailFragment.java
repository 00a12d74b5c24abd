/*
 * Shows the details of one bike station: its counts, address and last-update time, a hybrid map
 * with a marker, and a street-level image that the user cycles through by tapping or swiping.
 * After the views are bound, initView adds a child map fragment, starts a background poll for its
 * map, refreshes the station from StationLogic, registers a one-shot layout listener for the first
 * image, and fills the text views. Once the poll finds a map, it hands it to configureMap on the
 * UI thread. fillViewsWithStationData sets stationLocation, which the layout listener and the
 * swipe handlers then read to build image URLs. streetViewCounter is the index of the shown image
 * and wraps within 0..7.
 */
package com.telreno;

import android.content.pm.PackageManager;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telreno.helpers.GoogleStreetView;
import com.telreno.logic.StationLogic;
import com.telreno.model.Station;
import com.telreno.tasks.ImageDownloadTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(R.layout.station_detail)
public class StationDetailFragment extends SherlockFragment {

	@ViewById(R.id.stationBikes)
	TextView availableText;

	@ViewById(R.id.stationRacks)
	TextView totalText;

	@ViewById(R.id.stationEmpty)
	TextView freeText;

	@ViewById(R.id.streetAddress)
	TextView addressText;

	@ViewById(R.id.streetImageView)
	ImageView streetView;

	@ViewById
	TextView lastUpdated;

	/**
	 * Arrives as the fragment argument and is saved in instance state; loadStationData may replace
	 * it with the copy held by StationLogic.
	 */
	@FragmentArg
	@InstanceState
	Station station;

	/**
	 * Index of the street image last requested by goNext or goPrev, kept in instance state; the
	 * first load after layout always uses index 0.
	 */
	@InstanceState
	Integer streetViewCounter = 0;


	private GoogleMap map;
	private SupportMapFragment mapFragment;

	/**
	 * Built from the station's E6 coordinates in fillViewsWithStationData and read whenever
	 * street-image URLs are built.
	 */
	private Location stationLocation;

	@AfterViews
	void initView() {
		streetView.setOnTouchListener(streetViewTouched);
		// A new instance of this fragment starts with no map fragment, so one is created and
		// placed into the detailMap container.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().replace(R.id.detailMap, mapFragment).commit();
		}

		if (mapFragment != null) {
			waitForMap();
		}

		// loadStationData runs before fillViewsWithStationData so the texts and stationLocation
		// come from the refreshed station. loadStreetViewData only registers a listener, which
		// fires after layout, by which time stationLocation is already set.
		loadStationData();
		loadStreetViewData();
		fillViewsWithStationData();
	}

	// Polls until the child map fragment has created its GoogleMap
	@Background
	void waitForMap() {
		// Checks every 100 ms and loops until the child fragment has a map, or this fragment is
		// removed.
		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// getMap returns null until the map is ready. The loop ends once a map appears or the
			// fragment is no longer added; in the second case the map stays null and is not
			// configured.
			map = mapFragment.getMap();
		} while (map == null && isAdded());

		if (map != null)
			configureMap();
	}

	/**
	 * Runs on the UI thread because Google Maps objects must be touched from the main thread.
	 */
	@UiThread
	void configureMap() {
		initMap();
		loadMapData();
	}

	/**
	 * Called from configureMap and onResume; the null check covers an onResume that comes before
	 * the background poll has found the map.
	 */
	private void initMap() {
		if (map != null)
			map.setMyLocationEnabled(true);
	}

	/**
	 * Paired with initMap so the my-location layer is off while the fragment is paused.
	 */
	private void disableMap() {
		if (map != null)
			map.setMyLocationEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void fillViewsWithStationData() {
		TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();

		totalText.setText(station.getTotal().toString());
		freeText.setText(station.getFree().toString());
		availableText.setText(station.getBikes().toString());

		// The coordinates are stored as integer millionths of a degree, so 41385064 becomes
		// 41.385064.
		Double latitude = station.getLatitudeE6().intValue() / 1e6;
		Double longitude = station.getLongitudeE6().intValue() / 1e6;
		String theAddress = station.getAddress();

		addressText.setText(theAddress);
		addressText.setTypeface(fonts.ROBOTO_LIGHT);

		// The provider name is left empty because this Location only holds coordinates for URL
		// building.
		stationLocation = new Location("");
		stationLocation.setLatitude(latitude);
		stationLocation.setLongitude(longitude);

		lastUpdated.setTypeface(fonts.ROBOTO_LIGHT);
		// Formats the station timestamp relative to now, with abbreviated units, in lower case.
		lastUpdated.setText(DateUtils.getRelativeTimeSpanString(station.getTimestamp().getTime(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL).toString().toLowerCase());
	}

	@Override
	public void onPause() {
		super.onPause();
		disableMap();
	}

	@Override
	public void onResume() {
		super.onResume();
		initMap();
	}

	private void loadStreetViewData() {
		ViewTreeObserver vto = streetView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(layoutListener);
	}

	private void loadMapData() {
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// Zoom buttons are shown only on devices without multitouch, where the user cannot pinch
		// to zoom.
		map.getUiSettings().setZoomControlsEnabled(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
		map.addMarker(new MarkerOptions().position(new LatLng(station.getLatitudeE6().intValue() / 1e6, station.getLongitudeE6().intValue() / 1e6)).title(station.getName()).snippet(station.getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_poi)));
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		// The camera centres on the station at zoom 18, facing north (bearing 0) and tilted 30
		// degrees.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(station.getLatitudeE6().intValue() / 1e6, station.getLongitudeE6().intValue() / 1e6)).zoom(18f).bearing(0).tilt(30).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	private void loadStationData() {
		// Refetches the station by id so the counts shown are the current ones, not the argument's
		// copy. The argument stays when the loaded stations don't hold it (another network's, or none).
		Station current = StationLogic.getInstance().getStationWithId(station.getIdStation());
		if (current != null)
			station = current;
		totalText.setText(station.getTotal().toString());
		availableText.setText(station.getBikes().toString());
		freeText.setText(station.getFree().toString());
	}

	/**
	 * Tells taps from horizontal swipes on the street image and steps the image index forward or
	 * back.
	 */
	private View.OnTouchListener streetViewTouched = new View.OnTouchListener() {
		static final int MIN_DISTANCE = 50;
		float downX = 0, downY = 0, upX = 0, upY = 0;

		public void goNext() {
			List<String> urls = GoogleStreetView.getUrlsForLocation(8, stationLocation, streetView.getWidth(), streetView.getHeight());
			// Wraps forward, so 7 goes to 0.
			if (streetViewCounter == 7)
				streetViewCounter = 0;
			else
				streetViewCounter++;
			new ImageDownloadTask(streetView).execute(urls.get(streetViewCounter));
		}

		public void goPrev() {
			List<String> urls = GoogleStreetView.getUrlsForLocation(8, stationLocation, streetView.getWidth(), streetView.getHeight());
			// Wraps backward, so 0 goes to 7.
			if (streetViewCounter == 0)
				streetViewCounter = 7;
			else
				streetViewCounter--;
			new ImageDownloadTask(streetView).execute(urls.get(streetViewCounter));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN must return true, or the view will not receive the matching ACTION_UP.
			boolean consumed = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				consumed = true;
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();
				consumed = true;

				// Delta is start minus end, so a leftward swipe is positive. For example, a press
				// at x=300 released at x=200 gives deltaX=100, which is over 50 and calls goNext.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// A tap (almost no movement) advances to the next image
				if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
					goNext();
					// A tap returns false.
					consumed = false;
					break;
				}

				// Horizontal movement between 10 and 50 pixels changes nothing and is only logged.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					if (deltaX < 0) {
						goPrev();
						break;
					}
					if (deltaX > 0) {
						goNext();
						break;
					}
				} else {
					Log.i("StationDetail", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
				}

				if (Math.abs(deltaY) > MIN_DISTANCE) {
					// top or down
				} else {
					Log.i("StationDetail", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
				}
				break;
			}
			// Any other action, such as a move or a cancel, returns false.
			default:
				consumed = false;
				break;
			}

			return consumed;
		}
	};

	@SuppressWarnings("deprecation")
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself first, so the image is fetched on the first layout only,
			// once the view has a real size.
			streetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			streetView.setTag(station);

			// Each side is capped at 640 pixels, so a 1080x720 view requests 640x640.
			int theWidth = Math.min(streetView.getWidth(), 640);
			int theHeight = Math.min(streetView.getHeight(), 640);
			List<String> urls = GoogleStreetView.getUrlsForLocation(8, stationLocation, theWidth, theHeight);

			new ImageDownloadTask(streetView).execute(urls.get(0));
		}
	};
}
