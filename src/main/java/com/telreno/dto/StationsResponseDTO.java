/*
 * Carries the station list that GetStationsTask gives to onPostExecute; the task builds it only
 * for a non-empty list.
 */
package com.telreno.dto;

import com.telreno.model.Station;

import java.util.List;

/**
 * Result of GetStationsTask.
 */
public class StationsResponseDTO {
    private List<Station> stations;

    /**
     * Stores the reference itself, without copying the list.
     */
    public StationsResponseDTO(List<Station> stations) {
        this.stations = stations;
    }

    public List<Station> getStations() {
        return stations;
    }
}
