/*
 * Hides or shows a view, optionally with an alpha fade, and ignores null views. The shorter
 * overloads default to animating at the normal speed of 300 ms; passing normal as false halves the
 * fade to 150 ms. A fade runs only when the visibility actually changes, and the new visibility is
 * set right after the fade starts.
 */
package com.zt.proverty.map.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * View工具类
 * @ClassName ViewUtils
 */
public class ViewUtils {

    public static void goneView(View ll){
        goneView(ll, true);
    }
    public static void goneView(View ll, boolean animation){
        goneView(ll, animation, true);
    }
    public static void goneView(View ll, boolean animation, boolean normal){
        if(ll != null){
            if(animation) {
                // Already gone views are left alone, so repeated calls do not replay the fade.
                if(ll.getVisibility() != View.GONE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(normal ? 300 : 150);
                    alphaAnimation.setInterpolator(MaterialInterpolator.getInstance());
                    // Cancels any fade still running so the new one starts from its own start
                    // value.
                    ll.clearAnimation();
                    ll.startAnimation(alphaAnimation);
                    ll.setVisibility(View.GONE);
                }
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }
    public static void showView(View ll){
        showView(ll, true);
    }
    public static void showView(View ll, boolean animation){
        showView(ll, animation, true);
    }
    public static void showView(View ll, boolean animation, boolean normal){
        if(ll != null){
            if(animation) {
                // Already visible views are skipped, so no fade-in replays.
                if(ll.getVisibility() != View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    // 300 ms at normal speed, 150 ms otherwise.
                    alphaAnimation.setDuration(normal ? 300 : 150);
                    alphaAnimation.setInterpolator(MaterialInterpolator.getInstance());
                    ll.clearAnimation();
                    ll.startAnimation(alphaAnimation);
                    ll.setVisibility(View.VISIBLE);
                }
            } else {
                ll.setVisibility(View.VISIBLE);
            }
        }
    }
}
