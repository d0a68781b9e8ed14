// Stand-in for the Baidu Map SDK, written for this project; does only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // The stand-in map loads no native code or tiles, so there is nothing to set up.
    }
}
