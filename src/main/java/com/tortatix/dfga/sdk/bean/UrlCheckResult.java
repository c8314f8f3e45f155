/*
 * Immutable triple for one checked URL; it has no getters, so its values leave only through
 * reflection-based serialization.
 */
package com.tortatix.dfga.sdk.bean;

/** The check of one update-config URL: its address, the host's IP and the md5 of what it served. */
public class UrlCheckResult {
    private String url;
    private String ip;
    private String md5;

    public UrlCheckResult(String url, String ip, String md5) {
        this.url = url;
        this.ip = ip;
        this.md5 = md5;
    }
}
