/*
 * Gson bean with the three update-config URLs, read through getters; any URL absent from the reply
 * stays null.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** A game's update config: the three URLs whose md5s are checked. */
public class GameUpdateCfgBean {
    private String firstUrl;
    private String secondUrl;
    private String thirdUrl;

    public String getFirstUrl() {
        return firstUrl;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public String getThirdUrl() {
        return thirdUrl;
    }
}
