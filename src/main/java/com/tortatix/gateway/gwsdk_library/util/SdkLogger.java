/*
 * Both levels write under one tag and are gated by one static flag, which stays false until
 * setDebug turns it on, so nothing is logged by default.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.util.Log;

/**
 * The SDK's log, silent unless SdkCore.init turns it on.
 */
public class SdkLogger {
    private static final String TAG = "GatewaySdk";
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
