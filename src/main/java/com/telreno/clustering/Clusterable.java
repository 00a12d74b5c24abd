/*
 * Contract for objects that report a map position as a LatLng.
 */
package com.telreno.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface Clusterable {
    public LatLng getPosition();

}
