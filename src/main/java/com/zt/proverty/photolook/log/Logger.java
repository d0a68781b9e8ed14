/*
 * Logging contract with verbose, debug, info, warn and error levels, each taking a tag and a
 * message, with an optional throwable, and returning an int.
 */
package com.zt.proverty.photolook.log;

public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable th);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable th);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable th);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable th);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable th);

}
