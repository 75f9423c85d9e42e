package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay options (no registry serves the SDK), written from this
 * app's callers: the common type of what can be put on a BaiduMap; MarkerOptions is the only kind.
 */
public abstract class OverlayOptions {
}
