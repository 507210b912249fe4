/*
 * Stand-in written for this app of the AMap map SDK: a marker on the map, made by AMap.addMarker.
 */
package com.amap.api.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
