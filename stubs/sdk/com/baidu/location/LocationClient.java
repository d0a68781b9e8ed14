// Stand-in for the Baidu Location SDK, written for this project; does only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each registered listener one fix, on the main looper, after start(). The fix comes from
 * the system properties stub.location.latitude, stub.location.longitude and stub.location.street.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation fix = readFix();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    public void disableLocInForeground(boolean removeNotification) {
        // The stand-in never runs as a foreground service, so there is nothing to leave.
    }

    private BDLocation readFix() {
        double lat = Double.parseDouble(System.getProperty("stub.location.latitude", "34.7466"));
        double lon = Double.parseDouble(System.getProperty("stub.location.longitude", "113.6253"));
        String street = option.isNeedAddress()
                ? System.getProperty("stub.location.street", "金水路") : null;
        return new BDLocation(lat, lon, 0f, 0f, street);
    }
}
