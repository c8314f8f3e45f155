/*
 * Mutable event record whose fields are all strings, set one by one and never read back through
 * getters; EventDatabase stores it as its Gson JSON and GameApi.uploadEvents sends a list of them.
 */
package com.tortatix.dfga.sdk.bean;

/** One event, stored as JSON and uploaded to the dfga server. */
public class Event {
    /**
     * EventDatabase.deleteEvent matches rows on the serialized JSON, so changing any field after
     * insertEvent means this object no longer matches its stored row.
     */
    private String appId;
    private String battery;
    private String channel;
    private String taskId;
    private String taskVersion;
    private String hint;
    private String timestamp;
    private String sessionId;
    private String token;
    private String eventKey;
    private String netw;
    private String type;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setNetw(String netw) {
        this.netw = netw;
    }

    public void setType(String type) {
        this.type = type;
    }
}
