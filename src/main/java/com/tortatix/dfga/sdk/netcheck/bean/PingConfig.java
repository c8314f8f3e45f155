/*
 * Gson bean of ping limits; parsePackageLoss gives whole percent and parseDelays gives ms, the
 * same units as these fields, and missing fields read 0.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** How many pings to send and the highest loss (%) and delays (ms) accepted. */
public class PingConfig {
    private int count;
    private int packageLoss;
    private int avgDelay;
    private int maxDelay;

    public int getCount() {
        return count;
    }

    public int getPackageLoss() {
        return packageLoss;
    }

    public int getAvgDelay() {
        return avgDelay;
    }

    public int getMaxDelay() {
        return maxDelay;
    }
}
