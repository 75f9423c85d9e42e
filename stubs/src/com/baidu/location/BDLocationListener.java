package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (no registry serves the SDK), written from this
 * app's callers: receives each location a LocationClient reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
