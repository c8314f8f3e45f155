/*
 * Singleton that persists one AppInfo per task id in the preferences file PreferencesTools names
 * for that id, and rebuilds it on read.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortatix.dfga.sdk.bean.AppInfo;

/** Keeps each task's app settings: the app registers them once with setAppInfo. */
public class AppInfoManager {
    private static final AppInfoManager INSTANCE = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(Context context, int taskId, AppInfo appInfo) {
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // values, so a getAppInfo right after sees them.
        PreferencesTools.preferences(context, taskId).edit()
                .putInt("appId", appInfo.getAppId())
                .putInt("channel", appInfo.getChannel())
                .putString("taskVersion", appInfo.getTaskVersion())
                .apply();
    }

    public AppInfo getAppInfo(Context context, int taskId) {
        SharedPreferences preferences = PreferencesTools.preferences(context, taskId);
        // A task never registered reads back as app id 0, channel 0 and an empty task version,
        // never null.
        return new AppInfo(preferences.getInt("appId", 0), preferences.getInt("channel", 0),
                preferences.getString("taskVersion", ""));
    }
}
