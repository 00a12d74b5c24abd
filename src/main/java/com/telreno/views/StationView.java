/*
 * Fills one station row with name, address, bike and free counts, distance and a map image, plus a
 * favorite toggle and a tap target that opens the detail screen. bind reads the @ViewById fields,
 * which are assigned by StationView_ after inflating row_station. The favorite button shows the
 * current favorite state from FavoritesLogic. Tapping it flips that state in FavoritesLogic, shows
 * a toast and animates the button's background between two colors. The station is kept as the tag
 * of the tappable views, and the listeners read it from there.
 */
package com.telreno.views;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.telreno.StationDetailActivity_;
import com.telreno.helpers.ToastHelper;
import com.telreno.helpers.Units;
import com.telreno.logic.FavoritesLogic;
import com.telreno.model.Station;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Custom view for displaying a station in a list
 */
@EViewGroup(R.layout.row_station)
public class StationView extends LinearLayout {

    /**
     * This FrameLayout is the area that opens the detail screen when tapped.
     */
    @ViewById
    FrameLayout station;

    @ViewById
    TextView stationName;

    @ViewById
    TextView stationAddress;

    @ViewById
    TextView stationDistance;

    @ViewById
    TextView stationBikes;

    @ViewById
    ImageView stationMap;

    @ViewById
    TextView stationFree;

    /**
     * Acts as the favorite toggle, with its icon and background color showing the current state.
     */
    @ViewById
    ImageView favorite;

    public StationView(Context context) {
        super(context);
    }

    /**
     * Populates the view with data from the station and location object
     * 
     * @param theStation
     *            object carrying all required information
     */
    public void bind(final Station theStation, final Location theLocation) {
        stationName.setText(theStation.getPrettyName());
        stationAddress.setText(theStation.getAddress());
        TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();
        stationName.setTypeface(fonts.ROBOTO_LIGHT);
        stationAddress.setTypeface(fonts.ROBOTO_LIGHT);
        // Counts may be null here and show as "?", unlike the other row views, which dereference
        // them directly.
        stationBikes.setText(theStation.getBikes() == null ? "?" : theStation
                .getBikes().toString());
        stationFree.setText(theStation.getFree() == null ? "?" : theStation
                .getFree().toString());
        if (theLocation != null) {
            stationDistance.setVisibility(View.VISIBLE);
            Location loc = new Location("");
            // Micro-degrees to degrees, e.g. 45123456 becomes 45.123456, before measuring the
            // distance to the user in meters.
            loc.setLatitude(theStation.getLatitudeE6() / 1E6);
            loc.setLongitude(theStation.getLongitudeE6() / 1E6);
            stationDistance.setText(Units.distanceString(loc.distanceTo(theLocation)));
            stationMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A failure to set the ImageView field is printed and ignored, and the map is then
            // shown without crop-to-padding.
            try {
                // Enable crop-to-padding through the private field
                Field field = ImageView.class
                        .getDeclaredField("mCropToPadding");
                field.setAccessible(true);
                field.set(stationMap, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Locale.ENGLISH keeps the decimal separator a dot on any device locale, so 45123456
            // is written as 45.123456 in the map request.
            String url = String
                    .format(Locale.ENGLISH,
                            "http://maps.google.com/maps/api/staticmap?center=%.6f,%.6f&zoom=18&size=400x200&maptype=hybrid&sensor=true",
                            theStation.getLatitudeE6() / 1E6,
                            theStation.getLongitudeE6() / 1E6);
            ImageLoader.getInstance().displayImage(url, stationMap);
        } else {
            // Without a location, the distance text shows "?" instead of being hidden, and the map
            // is cleared.
            stationDistance.setText("?");
            stationMap.setImageDrawable(null);
        }
        // Fade between not favorite and favorite
        final int favoriteColor = getContext().getResources().getColor(
                R.color.lightOrange);
        final int notFavoriteColor = getContext().getResources().getColor(
                R.color.transparentGray);
        favorite.setVisibility(View.VISIBLE);
        favorite.setTag(theStation);
        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fade between a favorited color and a not favorite color
                ImageView imageView = (ImageView) v;

                // The station is read from the tag, so the toggle acts on the station from this
                // row's latest bind.
                Station station = (Station) v.getTag();
                ValueAnimator colorAnim;
                // The current state in FavoritesLogic decides the direction, and the store is
                // updated before the animation starts.
                if (FavoritesLogic.getInstance().isFavorite(station)) {
                    FavoritesLogic.getInstance().deleteFavorite(station);
                    ToastHelper.show(getContext(), R.string.del_favorite_text);

                    // ObjectAnimator drives setBackgroundColor through the "backgroundColor"
                    // property, going from the favorite color to the not-favorite color.
                    colorAnim = ObjectAnimator.ofInt(imageView,
                            "backgroundColor", favoriteColor,
                            notFavoriteColor);
                    imageView
                            .setImageResource(R.drawable.not_favorited_white);
                } else {
                    FavoritesLogic.getInstance().markAsFavorite(station);
                    ToastHelper.show(getContext(), R.string.add_favorite_text);

                    colorAnim = ObjectAnimator.ofInt(imageView,
                            "backgroundColor", notFavoriteColor,
                            favoriteColor);
                    imageView.setImageResource(R.drawable.favorited_white);
                }
                // Runs the fade for 500 ms.
                colorAnim.setDuration(500);
                // Colors are packed ARGB ints, so ArgbEvaluator blends each channel separately;
                // interpolating the raw ints would pass through unrelated colors.
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            }
        });
        // Sets the starting state directly, with no animation, so a reused row shows this
        // station's state instead of the previous one's.
        if (FavoritesLogic.getInstance().isFavorite(theStation)) {
            favorite.setImageResource(R.drawable.favorited_white);
            favorite.setBackgroundColor(favoriteColor);

        } else {

            favorite.setImageResource(R.drawable.not_favorited_white);
            favorite.setBackgroundColor(notFavoriteColor);

        }
        favorite.setVisibility(View.VISIBLE);
        // The row tap opens the detail screen with the station as an extra.
        station.setTag(theStation);
        station.setOnClickListener(new View.OnClickListener() {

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
