/*
 * Immutable holder of one app's id, channel and task version; AppInfoManager writes these three
 * values per task id and rebuilds an AppInfo from them on read.
 */
package com.tortatix.dfga.sdk.bean;

/** One app's settings, registered once per task id. */
public class AppInfo {
    private int appId;
    private int channel;
    private String taskVersion;

    public AppInfo(int appId, int channel, String taskVersion) {
        this.appId = appId;
        this.channel = channel;
        this.taskVersion = taskVersion;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannel() {
        return channel;
    }

    public String getTaskVersion() {
        return taskVersion;
    }
}
