/*
 * Eases animation progress along a cubic Bézier curve with control points (0.4, 0) and (0.2, 1).
 * getInterpolation solves the curve's x coordinate for the input time by bisection, then returns
 * the y coordinate at the parameter it found. getInstance creates one shared instance on first use
 * and returns it on every later call.
 */
package com.zt.proverty.map.utils;

import android.view.animation.Interpolator;

/**
 * Material 风格的缓动曲线：三次贝塞尔 (0.4, 0) (0.2, 1)
 */
public class MaterialInterpolator implements Interpolator {

    private static MaterialInterpolator instance;

    public static Interpolator getInstance() {
        if (instance == null) {
            instance = new MaterialInterpolator();
        }
        return instance;
    }

    private MaterialInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        // x(t) rises from 0 to 1, so t is found by halving the interval.
        float lo = 0f, hi = 1f, t = input;
        // Sixteen halvings narrow t to an interval of width 1/65536.
        for (int i = 0; i < 16; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, 0.4f, 0.2f) < input) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, 0f, 1f);
    }

    /**
     * Gives one coordinate of a Bézier curve that runs from 0 to 1, where p1 and p2 are the inner
     * control values for that axis; t = 0.5, p1 = 0.4 and p2 = 0.2 give 0.15 + 0.075 + 0.125 =
     * 0.35.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
