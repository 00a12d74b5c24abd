/*
 * Shows a nearby station's name, bike count, free count and distance, and opens the detail screen
 * on tap. bind fills the text, stores the station as this view's own tag and marks the view bound,
 * then draws the distance. setLocation can be called again on later location updates to refresh
 * only the distance, reading the station back from the tag. Calls to setLocation before the first
 * bind do nothing.
 */
package com.telreno.views;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.telreno.StationDetailActivity_;
import com.telreno.helpers.Units;
import com.telreno.model.Station;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * Custom view for displaying a station in a list
 */
@EViewGroup(R.layout.near_station_view)
public class NearStationView extends LinearLayout {
	
	@ViewById
	TextView stationName;

	@ViewById
	TextView stationDistance;
	
	@ViewById
	TextView stationBikes;
	
	@ViewById
	TextView stationEmpty;

	/**
	 * Gates setLocation, because before bind the tag holds no Station to cast and measure from.
	 */
	private boolean isBound = false;
	

	public NearStationView(Context context) {
		super(context);
	}

	/**
	 * Populates the view with data from the station and location object
	 * 
	 * @param station
	 *            object carrying all required information
	 */
	public void bind(final Station station, final Location currentLocation) {
		TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();
		stationName.setTypeface(fonts.ROBOTO_LIGHT);
		stationDistance.setTypeface(fonts.ROBOTO_LIGHT);

		stationName.setText(station.getPrettyName());
		stationBikes.setText(station.getBikes().toString());
		stationEmpty.setText(station.getFree().toString());
		
		// Tagging the view itself lets both the click listener and later setLocation calls find
		// the station.
		setTag(station);
		
		setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View view) {
				
				Station station = (Station) view.getTag();
				
				Intent stationIntent = new Intent(getContext(), StationDetailActivity_.class);
				stationIntent.putExtra("station", station);
				getContext().startActivity(stationIntent);
			}
		});
		
		// Marking the view as bound before calling setLocation is what lets the first distance be
		// drawn.
		isBound = true;
		setLocation(currentLocation);
		
	}

	public void setLocation(final Location location) {
		if (isBound) {
			
			// A null location hides only the distance, and the other fields keep their values.
			if (location == null) {
				stationDistance.setVisibility(View.GONE);
			} else {
				
				Station theStation = (Station) getTag();
				stationDistance.setVisibility(View.VISIBLE);
				Location loc = new Location("");
				// Converts micro-degrees to degrees, e.g. 45123456 gives 45.123456, and the
				// distance in meters is then formatted by Units.
				loc.setLatitude(theStation.getLatitudeE6() / 1E6);
				loc.setLongitude(theStation.getLongitudeE6() / 1E6);
				stationDistance.setText(Units.distanceString(loc.distanceTo(location)));
				
			}
		}
	}
}
