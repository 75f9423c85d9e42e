package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's coordinate (no registry serves the SDK), written from this
 * app's callers: a latitude/longitude pair in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
