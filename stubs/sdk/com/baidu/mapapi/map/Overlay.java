// Stand-in for the Baidu Map SDK, written for this project; does only what the app calls.
package com.baidu.mapapi.map;

/** Something added to the map; dots are plain overlays, markers are {@link Marker}s. */
public class Overlay {

    Overlay() {
    }
}
