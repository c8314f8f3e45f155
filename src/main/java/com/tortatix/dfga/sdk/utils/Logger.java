/*
 * Thin wrapper over android.util.Log at debug and error levels; the one-argument forms use the
 * DFGA tag, the two-argument forms use the caller's.
 */
package com.tortatix.dfga.sdk.utils;

import android.util.Log;

/** The SDK's log, tag "DFGA" unless one is given. */
public class Logger {
    private static final String TAG = "DFGA";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
