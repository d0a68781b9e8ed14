// Stand-in for the Baidu Location SDK, written for this project; does only what the app calls.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
