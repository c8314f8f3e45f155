/*
 * Singleton TCP reachability probe: telnet opens a socket to the given address and port with a 3 s
 * timeout, closes it at once, and reports one line through onOutput, success with elapsed ms or
 * failure with the exception message. onError is not called here.
 */
package com.tortatix.dfga.sdk.netcheck.diagnose;

import com.tortatix.dfga.sdk.netcheck.diagnose.callback.TelnetCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Tries once to open a TCP connection to a port, like telnet, and tells the outcome in one line. */
public class TelnetChecker {
    private static final TelnetChecker INSTANCE = new TelnetChecker();
    private static final int TIMEOUT_MS = 3000;

    public static TelnetChecker getInstance() {
        return INSTANCE;
    }

    public void telnet(InetAddress address, String port, TelnetCallback callback) {
        // A null address is reported with a fixed DNS message and no connection attempt.
        if (address == null) {
            callback.onOutput("DNS解析失败,主机地址不可达");
            return;
        }
        String target = address.getHostAddress() + ":" + port;
        long start = System.currentTimeMillis();
        String line;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), TIMEOUT_MS);
            line = "connect " + target + " ok (" + (System.currentTimeMillis() - start) + "ms)\n";
        } catch (IOException e) {
            line = "connect " + target + " failed: " + e.getMessage() + "\n";
        }
        callback.onOutput(line);
    }
}
