package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map status factory (no registry serves the SDK), written from
 * this app's callers and the OverlayManager stand-in: zoom to a level, centre on a position, or fit
 * the area between two corners.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom, 0, 0);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target, Float.NaN, 0, 0);
    }

    public static MapStatusUpdate newLatLngBounds(LatLng southwest, LatLng northeast) {
        LatLng centre = new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
        return new MapStatusUpdate(centre, Float.NaN, northeast.latitude - southwest.latitude,
                northeast.longitude - southwest.longitude);
    }
}
