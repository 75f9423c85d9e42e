package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's polyline overlay (no registry serves the SDK). The app only
 * names the type (OverlayManager.onPolylineClick); the stand-in map draws no polylines.
 */
public class Polyline {
}
