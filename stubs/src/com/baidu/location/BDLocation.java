package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (no registry serves the SDK), written from this
 * app's callers: latitude, longitude, accuracy radius in metres and city name of one fix. A failed
 * fix has 0/0 and no city.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** The city name, or null when it is unknown or no address was asked for. */
    public String getCity() {
        return city;
    }
}
