/*
 * Receives TelnetChecker's single result line; TelnetChecker does not call onError.
 */
package com.tortatix.dfga.sdk.netcheck.diagnose.callback;

/** Gets the lines of a telnet check. */
public interface TelnetCallback {
    void onOutput(String line);

    void onError(String error);
}
