/*
 * Holds a fixed message text for DNS failures.
 */
package com.tortatix.dfga.sdk.netcheck.constant;

/** Constants of the network checks. */
public class NetCheckConstants {
    public static final String DNS_ERROR = "DNS解析失败";
}
