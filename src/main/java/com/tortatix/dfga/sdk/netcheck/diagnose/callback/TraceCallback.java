/*
 * TraceRouter calls onOutput once per hop with a newline-terminated line, then onFinish once.
 */
package com.tortatix.dfga.sdk.netcheck.diagnose.callback;

/** Gets one line a hop of a trace, then its end. */
public interface TraceCallback {
    void onOutput(String line);

    void onFinish();
}
