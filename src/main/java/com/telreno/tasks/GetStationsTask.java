package com.telreno.tasks;

import android.os.AsyncTask;

import com.telreno.dto.StationsRequestDTO;
import com.telreno.dto.StationsResponseDTO;
import com.telreno.logic.StationLogic;
import com.telreno.model.Station;

import java.util.List;

/**
 * Gets the request's stations off the main thread. The result is null when the download fails or
 * there are no stations; screens override onPostExecute.
 */
public class GetStationsTask extends AsyncTask<StationsRequestDTO, Void, StationsResponseDTO> {

    @Override
    protected StationsResponseDTO doInBackground(StationsRequestDTO... params) {
        StationsRequestDTO request = params[0];
        try {
            List<Station> stations = StationLogic.getInstance().getStations(request.getNetwork(), request.isForced());
            if (stations == null || stations.isEmpty()) {
                return null;
            }
            return new StationsResponseDTO(stations);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
