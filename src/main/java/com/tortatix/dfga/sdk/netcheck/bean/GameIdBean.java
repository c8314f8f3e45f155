/*
 * Gson bean for the server's game id; 0 when absent.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** The game id the dfga server gives for an app. */
public class GameIdBean {
    private int gameId;

    public int getGameId() {
        return gameId;
    }
}
