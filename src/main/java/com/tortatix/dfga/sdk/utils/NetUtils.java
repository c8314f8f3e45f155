/*
 * Stateless helpers for the network checks: URL host extraction, an IPv4 shape test, MD5 hex
 * digests, list and text formatting, and parsing of the system ping's loss and delay summary lines
 * with two precompiled patterns.
 */
package com.tortatix.dfga.sdk.utils;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for URLs, md5s, logs and the output of the system ping. */
public class NetUtils {
    private static final Pattern LOSS = Pattern.compile("([\\d.]+)% packet loss");
    // "rtt min/avg/max/mdev = 0.1/0.2/0.3/0.0 ms" or "round-trip min/avg/max = 0.1/0.2/0.3 ms"
    private static final Pattern DELAYS = Pattern.compile("min/avg/max\\S* = ([\\d.]+)/([\\d.]+)/([\\d.]+)");

    /** The host of url, null when it is no URL. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** True for an IPv4 address. */
    public static boolean isIp(String host) {
        return host != null && host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a" and the digest is always 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items joined by commas; empty for null. */
    public static String joinList(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static String trimText(String text) {
        return text == null ? "" : text.trim();
    }

    public static String toText(StringBuilder log) {
        return log == null ? "" : log.toString().trim();
    }

    public static boolean isValidPort(int port) {
        return port > 0 && port <= 65535;
    }

    /** True when a check's log tells of a failure. */
    public static boolean isError(String log) {
        // Relies on the word "failed" that TelnetChecker writes into its failure line; log must
        // not be null.
        return log.contains("failed");
    }

    /** The output's lines, trimmed, without blank ones. */
    public static String cleanPingOutput(String output) {
        StringBuilder clean = new StringBuilder();
        // Blank lines are dropped and the result has no trailing newline, so "  a\n\n b \n"
        // becomes "a\nb".
        for (String line : trimText(output).split("\n")) {
            if (!line.trim().isEmpty()) {
                clean.append(line.trim()).append('\n');
            }
        }
        return clean.toString().trim();
    }

    /** The lost packets in percent; 100 when the output tells none. */
    public static int parsePackageLoss(String output) {
        Matcher matcher = LOSS.matcher(output);
        // The loss is rounded up, so "33.3% packet loss" gives 34; no match, as when ping never
        // ran, counts as total loss.
        return matcher.find() ? (int) Math.ceil(Double.parseDouble(matcher.group(1))) : 100;
    }

    /** min, avg and max delay in ms; null when no packet came back. */
    public static double[] parseDelays(String output) {
        Matcher matcher = DELAYS.matcher(output);
        if (!matcher.find()) {
            return null;
        }
        // \S* absorbs "/mdev" in the first form, and the three groups become min, avg and max; a
        // run with no replies prints no such line, which gives null above.
        return new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)),
                Double.parseDouble(matcher.group(3))};
    }
}
