/*
 * Starts a new, unpooled thread for each runnable; nothing waits for it.
 */
package com.tortatix.dfga.sdk.utils;

/** Runs work off the calling thread. */
public class ThreadUtils {

    public static void runOnBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
