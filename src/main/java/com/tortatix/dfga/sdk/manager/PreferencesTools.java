/*
 * Maps a task id to its private preferences file, so task 7 uses dfga_app_7; AppInfoManager writes
 * there and getAppId reads the id back, 0 if unset.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the app settings kept in SharedPreferences, one file per task id. */
public class PreferencesTools {

    static SharedPreferences preferences(Context context, int taskId) {
        return context.getSharedPreferences("dfga_app_" + taskId, Context.MODE_PRIVATE);
    }

    public static int getAppId(Context context, int taskId) {
        return preferences(context, taskId).getInt("appId", 0);
    }
}
