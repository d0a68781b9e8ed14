/*
 * True for null or for text that is empty after trimming, so "   " counts as empty.
 */
package com.zt.proverty.utils;

/**
 * 字符串判空
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
