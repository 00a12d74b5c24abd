package com.telreno.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Items that lie close together on screen at the current zoom.
 */
public class Cluster {
    final List<Clusterable> items = new ArrayList<Clusterable>();

    /**
     * Screen position (world pixels) of the first item; later items join when they are near it.
     */
    final double x;
    final double y;

    private double latitudeSum;
    private double longitudeSum;

    Cluster(double x, double y) {
        this.x = x;
        this.y = y;
    }

    void add(Clusterable item) {
        items.add(item);
        LatLng position = item.getPosition();
        latitudeSum += position.latitude;
        longitudeSum += position.longitude;
    }

    /**
     * The mean position of the items.
     */
    public LatLng getCenter() {
        return new LatLng(latitudeSum / items.size(), longitudeSum / items.size());
    }

    public int getWeight() {
        return items.size();
    }
}
