/*
 * Holds a click throttle whose last-call time is static and shared by every caller in the process,
 * and a digits-only check.
 */
package com.zt.proverty.utils;

/**
 * 通用工具类
 */
public class Utils {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 防止重复点击：距上次调用已超过 1 秒时返回 true（可以执行），1 秒内再次调用返回 false
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Refused calls also reset the time. Calls at 0, 500 and 1200 ms after an accepted call
        // all return false, because each is measured from the call just before it.
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        // Needs at least one ASCII digit with nothing else, so "", "-1" and "1.5" give false.
        return str != null && str.matches("[0-9]+");
    }
}
