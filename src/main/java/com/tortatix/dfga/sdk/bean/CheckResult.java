/*
 * Mutable record of one server check: a setter per step fills in that step's log, and no getter
 * exists, so the values are reachable only through reflection, such as Gson serializing the
 * HintBean that holds it.
 */
package com.tortatix.dfga.sdk.bean;

/** The logs of one step-by-step server check. */
public class CheckResult {
    private String serverName;
    private String dnsLog;
    private String loginLog;
    private String pingResult;
    private String telnetLog;
    private String traceLog;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setDnsLog(String dnsLog) {
        this.dnsLog = dnsLog;
    }

    public void setLoginLog(String loginLog) {
        this.loginLog = loginLog;
    }

    public void setPingResult(String pingResult) {
        this.pingResult = pingResult;
    }

    public void setTelnetLog(String telnetLog) {
        this.telnetLog = telnetLog;
    }

    public void setTraceLog(String traceLog) {
        this.traceLog = traceLog;
    }
}
