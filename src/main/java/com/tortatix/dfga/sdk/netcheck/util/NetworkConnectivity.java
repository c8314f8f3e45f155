/*
 * Wrapper around the system ping binary: ping builds the argument list, runs the process with
 * stderr merged into stdout, and returns everything it printed, line by line.
 */
package com.tortatix.dfga.sdk.netcheck.util;

import com.tortatix.dfga.sdk.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the system ping. */
public class NetworkConnectivity {

    /**
     * Sends count pings 0.2 s apart and returns ping's output. ttl 0 keeps the system's TTL;
     * each reply is awaited timeoutMs, at least a second.
     */
    public static String ping(String host, int count, int ttl, int timeoutMs) {
        // -W takes whole seconds, so timeoutMs is divided down with a 1 s floor: 1000 gives 1,
        // 2500 gives 2, 300 gives 1.
        List<String> command = new ArrayList<>(Arrays.asList("ping", "-c", String.valueOf(count),
                "-i", "0.2", "-W", String.valueOf(Math.max(1, timeoutMs / 1000))));
        // -t is added only for a positive TTL; TraceRouter passes 1, 2, 3 and so on to reach each
        // hop.
        if (ttl > 0) {
            command.add("-t");
            command.add(String.valueOf(ttl));
        }
        command.add(host);
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the output read so far, possibly empty, is returned instead of an error,
            // so callers parse whatever text arrived.
            Logger.e("ping " + host + " failed: " + e);
        }
        return output.toString();
    }
}
