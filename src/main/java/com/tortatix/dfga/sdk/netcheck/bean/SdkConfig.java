/*
 * Gson bean read through getters; fields absent from the reply stay null.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** The SDK config: the login URL to check and the server's name. */
public class SdkConfig {
    private String loginUrl;
    private String serverName;

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getServerName() {
        return serverName;
    }
}
