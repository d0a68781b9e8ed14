// Stand-in for the Baidu Map SDK, written for this project; does only what the app calls.
package com.baidu.mapapi.map;

import android.view.View;

/** Keeps the drawable resource id or the view it was made from; nothing is rendered. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public int getResourceId() {
        return resourceId;
    }

    public View getView() {
        return view;
    }
}
