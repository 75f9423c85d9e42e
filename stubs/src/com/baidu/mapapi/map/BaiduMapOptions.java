package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's map options (no registry serves the SDK), written from this
 * app's callers. The stand-in map shows no zoom controls, so the setting is accepted and ignored.
 */
public class BaiduMapOptions {

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
