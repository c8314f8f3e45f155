/*
 * Route tracer built on single pings with rising TTL: each hop's report is the first output line
 * containing "from ", and the loop stops once the host itself replies or after 30 hops.
 */
package com.tortatix.dfga.sdk.netcheck.diagnose;

import com.tortatix.dfga.sdk.netcheck.diagnose.callback.TraceCallback;
import com.tortatix.dfga.sdk.netcheck.util.NetworkConnectivity;

/** Traces the route to a host with the system ping: TTL 1, 2, ... until the host answers. */
public class TraceRouter {
    private static final int MAX_HOPS = 30;

    /** One onOutput a hop ("ttl from-line", or "ttl *" when no one answered), then onFinish. */
    public void trace(String host, TraceCallback callback) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String output = NetworkConnectivity.ping(host, 1, ttl, 1000);
            String hop = "*";
            for (String line : output.split("\n")) {
                if (line.toLowerCase().contains("from ")) {
                    hop = line.trim();
                    break;
                }
            }
            callback.onOutput(ttl + " " + hop + "\n");
            // A TTL-exceeded reply says "From" but not "bytes from", so intermediate hops
            // continue; onFinish runs however the loop ends.
            if (output.contains("bytes from")) {
                break;
            }
        }
        callback.onFinish();
    }
}
