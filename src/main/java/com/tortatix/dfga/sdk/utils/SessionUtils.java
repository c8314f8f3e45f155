/*
 * The id is made once when the class loads, so every call in one process returns the same value.
 */
package com.tortatix.dfga.sdk.utils;

import android.content.Context;

import java.util.UUID;

/** The session: one id for each run of the app. */
public class SessionUtils {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId(Context context) {
        return SESSION_ID;
    }
}
