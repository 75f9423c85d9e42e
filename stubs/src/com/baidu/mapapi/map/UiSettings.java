package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's gesture settings (no registry serves the SDK), written from this
 * app's callers. The stand-in map has no rotate or tilt gestures, so turning them off changes
 * nothing.
 */
public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
