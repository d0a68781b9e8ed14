// Stand-in for the Baidu Map SDK, written for this project; does only what the app calls.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
