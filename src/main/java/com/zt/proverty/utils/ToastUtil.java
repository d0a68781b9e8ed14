package com.zt.proverty.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具类
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        // Fragments pass getActivity(), which is null once they are detached.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
