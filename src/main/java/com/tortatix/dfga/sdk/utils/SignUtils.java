/*
 * sign only delegates to NetUtils.md5, which hashes the text as UTF-8.
 */
package com.tortatix.dfga.sdk.utils;

/** Signs event tokens. */
public class SignUtils {

    /** The md5 of text, in lower-case hex. */
    public static String sign(String text) {
        return NetUtils.md5(text);
    }
}
