package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's own-location layer settings (no registry serves the SDK),
 * written from this app's callers: the mode (only NORMAL: the map does not follow), whether a
 * direction is shown (not drawn by the stand-in) and an optional icon instead of the default dot.
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
