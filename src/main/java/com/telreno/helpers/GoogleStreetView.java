/*
 * Builds Street View static image URLs for a location; getUrlsForLocation spreads several views
 * around the compass by stepping the heading.
 */
package com.telreno.helpers;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleStreetView {
    public static String getUrlForLocation(Location location, int width, int height, int heading) {
        // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates.
        return String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/streetview?size=%dx%d&location=%.6f,%.6f&heading=%d&fov=90&pitch=-10&sensor=false", width, height, location.getLatitude(), location.getLongitude(), heading);
    }

    public static List<String> getUrlsForLocation(int number, Location location, int width, int height) {
        List<String> res = new ArrayList<String>();

        // Integer division: 4 views give headings 0, 90, 180 and 270; 7 views step by 51, ending
        // at 306. Zero views throws ArithmeticException.
        int increment = 360 / number;

        for (int i = 0; i < number; i++) {
            res.add(getUrlForLocation(location, width, height, i * increment));
        }

        return res;
    }
}
