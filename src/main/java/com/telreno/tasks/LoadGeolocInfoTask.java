/*
 * Runs off the main thread, with a Context as the first parameter, and always returns null. It
 * stops without changes when no network is selected, no geocoder backend exists or loading the
 * stations throws. A failure for one station only skips that station. Addresses already found are
 * committed one by one, so an interrupted run keeps its earlier results.
 */
package com.telreno.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.telreno.logic.NetworkLogic;
import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Fills the geocoding cache that StationLogic reads addresses from: each station of the selected
 * network without an address gets the geocoder's address for its position, stored under the
 * "lat,lng" E6 key and set on the station.
 */
public class LoadGeolocInfoTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        Network network = NetworkLogic.getInstance().getSelectedNetwork();

        // Geocoder.isPresent is false when the device has no geocoding backend; in that case every
        // lookup would fail.
        if (network == null || !Geocoder.isPresent()) {
            return null;
        }

        List<Station> stations;
        try {
            // A false forced flag may return the memory-cached stations, so the addresses set
            // below land on those shared objects.
            stations = StationLogic.getInstance().getStations(network, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Geocoder geocoder = new Geocoder(context);
        SharedPreferences prefs = context.getSharedPreferences("GEOCODING_ADDRESS", Context.MODE_PRIVATE);

        for (Station station : stations) {
            // Stations that already have an address are skipped, so a repeated run only looks up
            // the missing ones.
            if (station.getAddress() != null) {
                continue;
            }

            List<Address> addresses;
            try {
                // Asks for at most one address at the station's position in degrees; an
                // IOException, such as a backend or network error, skips only this station.
                addresses = geocoder.getFromLocation(station.getLatitudeE6().intValue() / 1E6, station.getLongitudeE6().intValue() / 1E6, 1);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            if (addresses == null || addresses.isEmpty()) {
                continue;
            }

            // The address lines joined, e.g. "Main Street 1, Springfield"
            Address found = addresses.get(0);
            StringBuilder text = new StringBuilder();
            // getMaxAddressLineIndex is -1 when the address has no lines, so the loop does not run
            // and the empty text is not stored.
            for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(found.getAddressLine(i));
            }

            if (text.length() > 0) {
                String address = text.toString();
                // Locale.ENGLISH keeps the digits ASCII on any device locale, so coordinates
                // 48856614 and 2352222 always give the key "48856614,2352222".
                prefs.edit().putString(String.format(Locale.ENGLISH, "%d,%d", station.getLatitudeE6(), station.getLongitudeE6()), address).commit();
                station.setAddress(address);
            }
        }

        return null;
    }
}
