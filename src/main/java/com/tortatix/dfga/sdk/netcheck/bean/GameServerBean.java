/*
 * Gson bean holding one server's addresses as a single unsplit string.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/** One game server: its addresses as "ip:port", comma separated. */
public class GameServerBean {
    private String ipPorts;

    public String getIpPorts() {
        return ipPorts;
    }
}
