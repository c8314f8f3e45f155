package com.tortatix.dfga.sdk.config;

/** Constants of the SDK. */
public class SdkConstants {
    /** Shared with the dfga server; signs each event's token. */
    public static final String SECRET = "dfga-9c41e7";
}
