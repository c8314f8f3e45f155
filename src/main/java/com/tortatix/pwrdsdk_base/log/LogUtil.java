/*
 * Writes every message at debug level under one fixed tag, with no switch to turn it off.
 */
package com.tortatix.pwrdsdk_base.log;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class LogUtil {
    private static final String TAG = "pwrdsdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
