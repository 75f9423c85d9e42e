package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map status change (no registry serves the SDK), written from
 * this app's callers: a new centre and/or zoom level, or an area (centre and span in degrees) to
 * fit in the map view.
 */
public class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final double latitudeSpan;
    final double longitudeSpan;

    MapStatusUpdate(LatLng target, float zoom, double latitudeSpan, double longitudeSpan) {
        this.target = target;
        this.zoom = zoom;
        this.latitudeSpan = latitudeSpan;
        this.longitudeSpan = longitudeSpan;
    }
}
