// Stand-in for the Baidu Map SDK, written for this project; does only what the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final String title;
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(String title, LatLng position, BitmapDescriptor icon) {
        this.title = title;
        this.position = position;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
