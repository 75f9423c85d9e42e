package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay manager helper (no registry serves the SDK), written
 * from this app's callers: puts the subclass's overlay options on a BaiduMap (replacing the ones it
 * put there before) and fits the map around them. Subclasses handle marker taps when set as the
 * map's OnMarkerClickListener.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    private final List<Marker> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public abstract boolean onPolylineClick(Polyline polyline);

    public final void addToMap() {
        for (Marker marker : overlays) {
            marker.remove();
        }
        overlays.clear();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                overlays.add(baiduMap.addOverlay(option));
            }
        }
    }

    /** Centres the map on its markers and, when they span an area, zooms so that all show. */
    public void zoomToSpan() {
        if (overlays.isEmpty()) {
            return;
        }
        double south = 90, west = 180, north = -90, east = -180;
        for (Marker marker : overlays) {
            LatLng position = marker.getPosition();
            south = Math.min(south, position.latitude);
            north = Math.max(north, position.latitude);
            west = Math.min(west, position.longitude);
            east = Math.max(east, position.longitude);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }
}
