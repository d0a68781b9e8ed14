/*
 * Contract for turning touch events into scale state and listener callbacks.
 */
package com.zt.proverty.photolook.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
