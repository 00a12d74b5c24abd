/*
 * Fills one favorite-station row from a Station and an optional current location, and wires taps
 * that open the station's comments or detail screen. bind reads the @ViewById fields, which are
 * assigned by FavoriteView_ after it inflates row_favorite, so it needs an instance built or
 * inflated through that subclass. With a location, bind shows the distance, loads a street-level
 * image and enables the comments button. Without one, it hides the distance, clears the image and
 * removes the comments listener. The station is stored as the tag of each clickable view, and the
 * listeners read it back from that tag.
 */
package com.telreno.views;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.telreno.StationCommentsActivity_;
import com.telreno.StationDetailActivity_;
import com.telreno.helpers.GoogleStreetView;
import com.telreno.helpers.Units;
import com.telreno.model.Station;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Custom view for displaying a station in a list
 */
@EViewGroup(R.layout.row_favorite)
public class FavoriteView extends LinearLayout {


	@ViewById
	ImageView stationImage;

	@ViewById
	TextView stationAddress;

	@ViewById
	Button commentsButton;

	@ViewById
	TextView stationDistance;

	@ViewById
	TextView stationBikes;

	@ViewById
	TextView stationName;

	@ViewById
	TextView stationEmpty;

	@ViewById
	LinearLayout favorite;

	@ViewById
	TextView lastUpdate;

	/**
	 * Inflates nothing itself, so the child fields are only usable on an instance made by
	 * FavoriteView_.
	 */
	public FavoriteView(Context context) {
		super(context);
	}



	/**
	 * Populates the view with data from the station and location object
	 * 
	 * @param station
	 *            object carrying all required information
	 */
	public void bind(final Station station, final Location currentLocation) {
		stationAddress.setText(station.getAddress());

		stationName.setText(station.getPrettyName());

		TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();
		stationName.setTypeface(fonts.ROBOTO_LIGHT);
		stationAddress.setTypeface(fonts.ROBOTO_LIGHT);

		if (currentLocation != null) {
			// Station coordinates are integer micro-degrees, and dividing by 1E6 gives degrees,
			// e.g. 45123456 becomes 45.123456; the empty provider name plays no part in
			// distanceTo.
			Location loc = new Location("");
			loc.setLatitude(station.getLatitudeE6() / 1E6);
			loc.setLongitude(station.getLongitudeE6() / 1E6);

			// distanceTo gives meters between the station and the user as a float, which
			// Units.distanceString turns into the displayed text.
			stationDistance.setText(Units.distanceString(loc.distanceTo(currentLocation)));
			stationDistance.setVisibility(View.VISIBLE);
			stationDistance.setTypeface(fonts.ROBOTO_LIGHT);
			
			String url = GoogleStreetView.getUrlForLocation(station.getLocation(), 640, 480, 90);
			ImageLoader.getInstance().displayImage(url, stationImage);
			stationImage.setScaleType(ImageView.ScaleType.CENTER_CROP);		
			// Sets the ImageView field so the center crop respects the view's padding; if the
			// lookup or set throws, the trace is printed and the image is still shown, only
			// without that cropping.
			try {
				// Enable crop-to-padding through the private field
				Field field = ImageView.class.getDeclaredField("mCropToPadding");
				field.setAccessible(true);
				field.set(stationImage, true);
			} catch (Exception e) {
				e.printStackTrace();
			}


			//Comments Button
			commentsButton.setTag(station);
			// The listener reads the station from the button's tag at click time, so it always
			// opens the station from the latest bind of this row.
			commentsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {      
					Intent commentIntent =  new Intent(getContext(),StationCommentsActivity_.class);
					commentIntent.putExtra("station", (Station) v.getTag());
					getContext().startActivity(commentIntent);
				}
			});

		} else {
			// A recycled row's comments button drops the listener of its earlier bind.
			commentsButton.setOnClickListener(null);
			// Distance is hidden entirely here, while the rest of the row is still filled below.
			stationDistance.setVisibility(View.GONE);
			// Clearing the drawable keeps a reused row from showing an image loaded for another
			// station.
			stationImage.setImageDrawable(null);
		}

		// getTimestamp must not be null; the time is rendered relative to now with abbreviations,
		// then lowercased.
		long updated = station.getTimestamp().getTime();
		lastUpdate.setText(DateUtils.getRelativeTimeSpanString(updated, System
				.currentTimeMillis(),
				DateUtils.FORMAT_ABBREV_ALL).toString().toLowerCase());
		// getBikes and getFree are dereferenced without null checks, so both counts must be
		// present.
		stationBikes.setText(station.getBikes().toString());
		stationEmpty.setText(station.getFree().toString());


		// The whole row opens the detail screen whether or not a location was given.
		favorite.setTag(station);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Station station = (Station) v.getTag();

				// Start the Station detail activity
				Intent stationIntent = new Intent(getContext(),
						StationDetailActivity_.class);
				stationIntent.putExtra("station", station);
				getContext().startActivity(stationIntent);
				
			}
		});

	}


}
