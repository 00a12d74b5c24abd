package com.telreno.tasks;

import android.os.AsyncTask;

import com.telreno.logic.StationLogic;
import com.telreno.model.Network;
import com.telreno.model.Station;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Puts the network's cached station file into StationLogic's memory cache. Nothing happens when
 * the network was never downloaded.
 */
public class LoadStationsFromFileTask extends AsyncTask<Network, Void, Void> {

    @Override
    protected Void doInBackground(Network... params) {
        try {
            List<Station> stations = StationLogic.getInstance().loadFileCachedStations(params[0]);
            // null when the file is not a JSON array
            if (stations != null) {
                StationLogic.getInstance().storeMemoryCachedStations(stations);
            }
        } catch (FileNotFoundException e) {
            // Never downloaded: nothing cached
        }
        return null;
    }
}
