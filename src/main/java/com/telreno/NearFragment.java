/*
 * Shows bike stations on a Google map, grouped by a Clusterer, and a strip listing up to three
 * stations nearest the last known location. The map fragment is added as a child in
 * onActivityCreated, and the GoogleMap is fetched and configured on the first onResume, which also
 * starts the first station load. Each load repaints the markers through the clusterer and refills
 * the strip, while stationsMarkers maps every station marker back to its station so a tap on its
 * info window opens the detail screen. The zoom level survives recreation and is reused when the
 * camera is centered, and the my-location layer is turned off in onPause and back on in onResume.
 */
package com.telreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.clustering.Cluster;
import com.telreno.clustering.Clusterer;
import com.telreno.dto.StationsRequestDTO;
import com.telreno.dto.StationsResponseDTO;
import com.telreno.logic.NetworkLogic;
import com.telreno.model.Station;
import com.telreno.tasks.GetStationsTask;
import com.telreno.views.NearStationView;
import com.telreno.views.NearStationView_;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@EFragment(R.layout.near_map)
public class NearFragment extends TelreNoFragment {
	ArrayList<Station> theStations;

	/**
	 * A boxed Float so null can mean no saved zoom; camera code then uses 15.
	 */
	@InstanceState
	Float zoomLevel;

	@ViewById
	FrameLayout mapContainer;

	@ViewById
	TextView stationName;

	@ViewById
	TextView stationBikes;

	@ViewById
	TextView stationEmpty;

	@ViewById
	TextView stationDistance;

	@ViewById
	LinearLayout nearestLayout;

	GoogleMap map;
	private Clusterer<Station> clusterer;
	private boolean isShowingMenu = false;

	private SupportMapFragment mapFragment;

	/**
	 * Rebuilt on every repaint, so markers from an earlier paint no longer resolve to stations.
	 */
	private HashMap<Marker, Station> stationsMarkers;

	/**
	 * Becomes true once the camera has been centered, after which later location changes leave the
	 * camera where it is.
	 */
	private boolean firstFix = false;

	@AfterViews
	void initAll() {
		// Clearing map makes onResume fetch and configure the map again for the newly created
		// views.
		map = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before onResume, which reads mapFragment.
		setupMap();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (map == null) {
			map = mapFragment.getMap();
			configureMap();
		} else {
			// Reverses the disable done in onPause.
			map.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (map != null) {
			map.setMyLocationEnabled(false);
		}
	}

	private void setupMap() {
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
		// After recreation the child map fragment may already exist; it is reused, and a new one
		// is made only when it is missing or not added.
		if (mapFragment == null || !mapFragment.isAdded()) {
			mapFragment = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
			// Runs the commit now, so the map fragment is attached before onResume asks it for the
			// map.
			getChildFragmentManager().executePendingTransactions();
		}
	}

	@SuppressWarnings("deprecation")
	private synchronized void configureMap() {
		map.setMyLocationEnabled(true);
		map.setTrafficEnabled(true);
		map.setIndoorEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Zoom buttons appear only on devices without multitouch, where pinch zoom is unavailable.
		map.getUiSettings().setZoomControlsEnabled(!getActivity().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch"));
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.setMyLocationEnabled(true);

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Cluster markers are never put into stationsMarkers, so tapping their info window
				// yields null and is ignored.
				Station station = stationsMarkers.get(marker);

				if (station != null) {
					Intent detailIntent = new Intent(NearFragment.this.getActivity(), StationDetailActivity_.class);
					detailIntent.putExtra("station", station);

					startActivity(detailIntent);
				}
			}
		});

		// When a location is already known, the camera is centered right away and firstFix is set,
		// so the listener below does not center it a second time.
		if (TelreNoApplication.getApplication().getLastLocation() != null) {
			Location location = TelreNoApplication.getApplication().getLastLocation();
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel == null ? 15 : zoomLevel));

			firstFix = true;
		}

		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

			@Override
			public void onMyLocationChange(Location location) {
				// Only the first location fix moves the camera, using the saved zoom when one
				// exists.
				if (!firstFix && map != null) {
					if (zoomLevel == null) {
						CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
						map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					} else {
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel));
					}

					firstFix = true;
				}
			}
		});

		// The clusterer is set up before loadInfo so that painting finds it ready.
		initClusterer();

		loadInfo(false);
	}

	private void initClusterer() {
		clusterer = new Clusterer<Station>(getActivity(), map);
		stationsMarkers = new HashMap<Marker, Station>();

		final BitmapDescriptor poi0to100 = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi_0_100);
		final BitmapDescriptor poi25to75 = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi_25_75);
		final BitmapDescriptor poi50to50 = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi);
		final BitmapDescriptor poi75to25 = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi_75_25);
		final BitmapDescriptor poi100to0 = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi_100_0);

		final BitmapDescriptor poi = BitmapDescriptorFactory.fromResource(R.drawable.bike_poi);

		clusterer.setOnPaintingMarkerListener(new Clusterer.OnPaintingMarkerListener<Station>() {

			@Override
			public MarkerOptions onCreateMarkerOptions(Station clusterable) {
				BitmapDescriptor bitmapDescriptor = poi;

				// A station with zero total keeps the plain icon and skips the ratio.
				if (clusterable.getTotal() > 0) {
					float fillRatio = ((float) clusterable.getBikes()) / clusterable.getTotal();

					// Picks an icon by bike fill ratio: 0 of 10 gives poi0to100, 3 of 10 (0.3)
					// gives poi25to75, 7 of 10 (0.7) gives poi75to25, 10 of 10 gives poi100to0,
					// and anything from 0.4 to 0.6 inclusive, such as 5 of 10, falls through to
					// poi50to50.
					if (fillRatio == 0)
						bitmapDescriptor = poi0to100;
					else if (fillRatio == 1)
						bitmapDescriptor = poi100to0;
					else if (fillRatio > 0 && fillRatio < 0.4f)
						bitmapDescriptor = poi25to75;
					else if (fillRatio > 0.6f && fillRatio < 1)
						bitmapDescriptor = poi75to25;
					else
						bitmapDescriptor = poi50to50;
				}

				// The snippet reads as the bikes label, a colon and the bike count, then the racks
				// label, a colon and the free count.
				return new MarkerOptions().position(clusterable.getPosition()).title(clusterable.getName()).snippet(String.format("%s:%d %s:%d", getString(R.string.bikes_available), clusterable.getBikes(), getString(R.string.racks), clusterable.getFree())).icon(bitmapDescriptor);
			}

			@Override
			public void onMarkerCreated(Marker marker, Station clusterable) {
				// Records each station marker so info window taps can map it back to its station.
				NearFragment.this.stationsMarkers.put(marker, clusterable);
			}
		});

		clusterer.setOnPaintingClusterListener(new Clusterer.OnPaintingClusterListener() {

			@Override
			public void onMarkerCreated(Marker marker, Cluster cluster) {
			}

			@Override
			public MarkerOptions onCreateClusterMarkerOptions(Cluster cluster) {
				// A detached fragment has no activity and gets empty options; otherwise the
				// cluster's weight is drawn on its icon.
				return getActivity() == null ? new MarkerOptions() : new MarkerOptions().position(cluster.getCenter()).icon(BitmapDescriptorFactory.fromBitmap(getClusteredLabel(String.valueOf(cluster.getWeight()), getActivity())));
			}
		});

		clusterer.setOnCameraChangeListener(new Clusterer.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				// Stored in the saved-state field, so the current zoom is reused after recreation.
				zoomLevel = position.zoom;
			}
		});
	}

	@Override
	public void onUpdateRequested() {
		loadInfo(true);
	}

	private void loadInfo(boolean isForced) {
		StationsRequestDTO request = new StationsRequestDTO();
		request.setForced(isForced);
		request.setNetwork(NetworkLogic.getInstance().getSelectedNetwork());

		new GetStationsTask() {

			@Override
			protected void onPostExecute(StationsResponseDTO stationsResponseDTO) {
				// A null response changes nothing on screen; sendUpdateFinished still runs in both
				// cases.
				if (stationsResponseDTO != null) {
					theStations = new ArrayList<Station>(stationsResponseDTO.getStations());

					paintOverMap(stationsResponseDTO.getStations());

					// Runs after painting because it sorts the response list in place.
					showNearestInfo(stationsResponseDTO.getStations());
				}

				sendUpdateFinished();
			}
		}.execute(request);
	}

	private void showNearestInfo(List<Station> stations) {
		// Without a list, a map or a known location, the strip is left unchanged.
		if (stations != null && map != null && TelreNoApplication.getApplication().getLastLocation() != null) {
			Location myLocation = TelreNoApplication.getApplication().getLastLocation();

			Collections.sort(stations, new Comparator<Station>() {

				@Override
				public int compare(Station lhs, Station rhs) {
					int compareTo = 0;

					// A null station compares equal to any other.
					if (lhs != null && rhs != null) {
						Location itemLocation1 = new Location("");
						// Coordinates are stored as integer microdegrees; dividing by 1E6 gives
						// degrees, so 40416775 becomes 40.416775.
						itemLocation1.setLatitude(lhs.getLatitudeE6() / 1E6);
						itemLocation1.setLongitude(lhs.getLongitudeE6() / 1E6);

						Location itemLocation2 = new Location("");
						itemLocation2.setLatitude(rhs.getLatitudeE6() / 1E6);
						itemLocation2.setLongitude(rhs.getLongitudeE6() / 1E6);

						Float distLeft = itemLocation1.distanceTo(myLocation);
						Float distRight = itemLocation2.distanceTo(myLocation);

						// Ascending distance in meters, so the nearest station sorts first.
						compareTo = distLeft.compareTo(distRight);
					}

					return compareTo;
				}

			});

			// Removes the rows from the previous load before new ones are added.
			nearestLayout.removeAllViewsInLayout();

			if (stations.size() > 0) {
				nearestLayout.setVisibility(View.VISIBLE);

				// At most three rows; with two stations only two are added.
				int maxToAdd = Math.min(stations.size(), 3);

				for (int i = 0; i < maxToAdd; i++) {
					Station nearest = stations.get(i);

					NearStationView nearStationView = NearStationView_.build(getActivity());
					nearStationView.bind(nearest, myLocation);

					nearestLayout.addView(nearStationView);
				}

				nearestLayout.invalidate();
			} else {
				// An empty list hides the strip.
				nearestLayout.setVisibility(View.GONE);
			}
		}
	}

	private void paintOverMap(List<Station> stations) {
		// An empty list or a missing map keeps the markers already drawn.
		if (stations.size() != 0 && map != null) {
			stationsMarkers = new HashMap<Marker, Station>();

			if (clusterer == null)
				initClusterer();

			// Clears the old stations, adds the new ones and forces a redraw, so a repaint
			// replaces the markers rather than adding to them.
			clusterer.clear();
			clusterer.addAll(stations);
			clusterer.forceUpdate();
		}
	}

	private Bitmap getClusteredLabel(String cnt, Context ctx) {
		// Text size scales with screen density: at density 1.5, 20 * 1.5 = 30, plus 0.5 gives 30.5
		// px.
		float scale = getResources().getDisplayMetrics().density;
		Bitmap res = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bike_poi_cluster);

		// Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is needed
		// before a Canvas can draw on it.
		res = res.copy(Bitmap.Config.ARGB_8888, true);

		Canvas c = new Canvas(res);

		TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(fonts.ROBOTO_LIGHT);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize((int) (20 * scale) + 0.5f);

		// Draws the text centered horizontally; adding a third of the text size to half the height
		// lowers the baseline so the digits sit near the middle, for example 40 + 30.5 / 3 on an
		// 80 px tall icon.
		c.drawText(cnt, res.getWidth() / 2, res.getHeight() / 2 + textPaint.getTextSize() / 3f, textPaint);
		return res;
	}

}
