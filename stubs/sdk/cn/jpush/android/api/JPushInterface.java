// Stand-in for the JPush SDK, written for this project; does only what the app calls.
package cn.jpush.android.api;

import android.content.Context;

/** Keeps the alias last set; there is no push service, so nothing else happens. */
public class JPushInterface {
    private static String alias;

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static String getAlias() {
        return alias;
    }

    public static void onResume(Context context) {
        // Page statistics are not collected.
    }

    public static void onPause(Context context) {
        // Page statistics are not collected.
    }
}
