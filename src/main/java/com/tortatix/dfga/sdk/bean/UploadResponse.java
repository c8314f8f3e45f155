/*
 * Upload answer read by Gson; a missing code field stays 0.
 */
package com.tortatix.dfga.sdk.bean;

/** The dfga server's answer to an upload; code 0 means the events were taken. */
public class UploadResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
