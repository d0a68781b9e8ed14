// Stand-in for the Baidu Location SDK, written for this project; does only what the app calls.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String street;

    /**
     * Package-private and immutable in this stub, unlike the Baidu SDK's BDLocation, which has a
     * public constructor and setters.
     */
    BDLocation(double latitude, double longitude, float radius, float direction, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.street = street;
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

    public float getDirection() {
        return direction;
    }

    public String getStreet() {
        return street;
    }
}
