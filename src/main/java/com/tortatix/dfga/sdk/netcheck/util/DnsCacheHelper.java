/*
 * Memoizing DNS resolver: lookup returns a map with the lookup time and the resolved addresses,
 * and keeps only successful results in a synchronized map that lives for the process. Later calls
 * for a cached host skip the network and return the same map, still holding its original time.
 */
package com.tortatix.dfga.sdk.netcheck.util;

import com.tortatix.dfga.sdk.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** DNS lookups, each host's answer kept once it resolved. */
public class DnsCacheHelper {
    private static final Map<String, Map<String, Object>> CACHE =
            Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    /** "useTime": the lookup's ms as a String; "remoteInet": the InetAddress[], null when it failed. */
    public static Map<String, Object> lookup(String host) {
        Map<String, Object> result = CACHE.get(host);
        if (result != null) {
            return result;
        }
        long start = System.currentTimeMillis();
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            Logger.e("lookup " + host + " failed: " + e.getMessage());
        }
        result = new HashMap<>();
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        result.put("remoteInet", addresses);
        // Failures are not cached, so a host that failed is resolved again on the next call.
        if (addresses != null) {
            CACHE.put(host, result);
        }
        return result;
    }
}
