/* Part of the location stand-in (lib.location): one location fix. */
package com.sysaren.linkme.lib.location.entity;

public class Location {
    private final String latitude;
    private final String longitude;
    private final String accuracy;

    public Location(String latitude, String longitude, String accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }
}
