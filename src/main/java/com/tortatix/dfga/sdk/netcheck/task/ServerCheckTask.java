/*
 * Checks whether a game's login service and game server are reachable, step by step, on the shared
 * pool thread. startCheck records the inputs, and runChecks fetches the SDK config, the game id
 * and the server list. The chain then runs: resolve the login host (parseDomain), trace the route
 * to it, check the login URL, telnet the server port, fetch the ping config, ping the server, and
 * trace the route to the server. Each step starts the next one from its own result or from a trace
 * callback, and the step logs build up in the StringBuilder fields. A failing step calls
 * reportResult with its own code, and a full pass reports 9000000; the CheckResult is then posted
 * to the ResultCallback on the main thread.
 */
package com.tortatix.dfga.sdk.netcheck.task;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.CheckResult;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.net.GameApi;
import com.tortatix.dfga.sdk.netcheck.bean.ApiResponse;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.PingConfig;
import com.tortatix.dfga.sdk.netcheck.bean.SdkConfig;
import com.tortatix.dfga.sdk.netcheck.diagnose.TelnetChecker;
import com.tortatix.dfga.sdk.netcheck.diagnose.TraceRouter;
import com.tortatix.dfga.sdk.netcheck.diagnose.callback.TelnetCallback;
import com.tortatix.dfga.sdk.netcheck.diagnose.callback.TraceCallback;
import com.tortatix.dfga.sdk.netcheck.util.DnsCacheHelper;
import com.tortatix.dfga.sdk.netcheck.util.NetworkConnectivity;
import com.tortatix.dfga.sdk.utils.CheckUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * 逐步服务端可用性检测
 */

public class ServerCheckTask extends NetCheckBase {

    private String serverName;
    private String loginUrl;
    private SdkConfig sdkConfig;
    /**
     * Set only by parseServerAddress. It stays null when ipPorts is empty or has no colon, and
     * telnetPort then reports 9000008 for the empty port.
     */
    private String serverIp;
    private String serverPort;
    /**
     * These buffers are read together by reportResult and are never cleared, so reusing this
     * instance appends to the earlier logs.
     */
    private StringBuilder telnetLog = new StringBuilder();
    private StringBuilder dnsLog = new StringBuilder();
    private StringBuilder loginLog = new StringBuilder();
    private StringBuilder traceLog = new StringBuilder();
    private String pingResult;// ping测试结果
    /**
     * Set only at the login step. If the chain stops before that step, it stays false and the
     * server is reported as unavailable.
     */
    private boolean loginSuccess;
    private ResultCallback callback;


    public ServerCheckTask(Context context) {
        super(context);
    }

    /**
     * The game id is kept as the string domain, which is both the SDK config lookup key and the id
     * handed back to the callback. The app id is read from preferences under the same id. The
     * network calls all happen in runChecks on EXECUTOR, not on the caller's thread.
     */
    public void startCheck(final int gameId, String serverName, String gameName, ServerCheckTask.ResultCallback callback) {

        Logger.d("check login server:" + serverName);

        this.callback = callback;
        this.domain = String.valueOf(gameId);
        this.serverName = serverName;
        this.gameName = gameName;
        this.appId = String.valueOf(PreferencesTools.getAppId(context, gameId));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runChecks();
            }
        };

        EXECUTOR.execute(runnable);
    }

    /**
     * The three GameApi calls block in sequence. A null response to any of them, or an empty login
     * URL, returns without calling the callback at all.
     */
    private void runChecks() {
        ApiResponse<SdkConfig> response = GameApi.getSdkConfig(domain);
        if (response != null && response.getData() != null) {
            this.sdkConfig = response.getData();
            Logger.d("get sdk config: " + sdkConfig.toString());

            ApiResponse<GameIdBean> gameIdResponse = GameApi.getGameId(appId, domain);
            if (gameIdResponse == null || gameIdResponse.getData() == null) {
                Logger.e("get game Id failed.");
                return;
            }
            // Replaces the gameId given to startCheck with the value from the server, and the
            // later ping config lookup uses this value.
            gameId = gameIdResponse.getData().getGameId();
            Logger.d("get game configuration: " + gameIdResponse.toString());
            Logger.d("serverName = " + serverName + ", gameId = " + gameId);

            // 取出第一个可用的IP和端口
            ApiResponse<List<GameServerBean>> serversResponse = GameApi.getGameServers(serverName, gameId, "2");
            GameServerBean serverBean;
            if (serversResponse == null || serversResponse.getData() == null) {
                Logger.e("get game server failed");
                return;
            } else {
                List<GameServerBean> gameServerList = serversResponse.getData();
                // Only the first server is checked. An empty list gives a blank bean, whose empty
                // ipPorts leaves serverIp and serverPort unset.
                if (gameServerList.size() > 0) {
                    serverBean = gameServerList.get(0);
                } else {
                    serverBean = new GameServerBean();
                }
            }

            Logger.d("get game server: " + serverBean.toString());
            loginUrl = response.getData().getLoginUrl();
            if (TextUtils.isEmpty(loginUrl)) {
                return;
            }
            parseServerAddress(serverBean);

            Logger.d("step1: domain check...");
            checkDomain(loginUrl);
        } else {
            Logger.e("can't get sdk configuration");
        }
    }

    /**
     * Every reported path ends here: 9000001 for DNS, 9000004 for login, 9000008 for a bad port,
     * 9000006 for telnet or a missing ping config, 9000007 for a poor ping, and 9000000 for
     * success. When the network is down at report time, nothing is delivered.
     */
    private void reportResult(final int errorCode) {
        if (!CheckUtils.isNetworkAvailable(context)) {
            return;
        }
        final CheckResult result = new CheckResult();
        // The label comes from the SDK config, not from the serverName given to startCheck, and
        // gets the 可用 or 不可用 suffix from loginSuccess.
        String serverName = sdkConfig != null ? sdkConfig.getServerName() : "";

        result.setServerName(NetUtils.trimText(serverName + (loginSuccess ? "可用" : "不可用")));
        result.setDnsLog(NetUtils.toText(dnsLog));
        result.setLoginLog(NetUtils.toText(loginLog));
        result.setPingResult(NetUtils.trimText(pingResult));
        result.setTelnetLog(NetUtils.toText(telnetLog));
        result.setTraceLog(NetUtils.toText(traceLog));

        // Posting through mainHandler makes the callback run on the main thread, not on the pool
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(context, domain, gameName, loginUrl, errorCode, result);
            }
        });

    }

    /**
     * Only the first comma-separated entry is used, split at its last colon. For example,
     * "[hostA]:7001,hostB:80" gives port 7001 and ip hostA.
     */
    private void parseServerAddress(GameServerBean serverBean) {
        String ipPort = serverBean.getIpPorts();
        Logger.d("ipPorts = " + ipPort);
        if (TextUtils.isEmpty(ipPort)) {
            Logger.e("ipPorts is null!!!");
            return;
        }

        if (ipPort.contains(",")) {
            ipPort = ipPort.split(",")[0];
        }

        if (ipPort.contains(":")) {
            // lastIndexOf keeps the colons inside a bracketed IPv6 host. The port is then stripped
            // from the whitespace-free string, and the brackets are removed.
            serverPort = ipPort.substring(ipPort.lastIndexOf(":") + 1).replaceAll("\\s+", "");
            serverIp = ipPort.replaceAll("\\s+", "").replace(":" + serverPort, "").replace("[", "").replace("]", "");
        }
    }

    private void checkDomain(String checkUrl) {
        if (TextUtils.isEmpty(checkUrl)) {
            return;
        }

        if (!CheckUtils.isNetworkAvailable(context)) {
            return;
        }
        // This local host name shadows the inherited domain field, which still holds the game id
        // string for the callback.
        String domain = NetUtils.getHost(checkUrl);
        if (!TextUtils.isEmpty(domain)) {
            parseDomain(domain);
        } else {
            Logger.e("DFGA_ServerCheck", "can't parse url host");
        }
    }

    private void telnetPort(String host, String port) {
        // An empty port, one that isn't a number, or one isValidPort rejects, ends the chain with
        // 9000008.
        if (TextUtils.isEmpty(port) || !port.matches("\\d{1,5}") || !NetUtils.isValidPort(Integer.parseInt(port))) {
            reportResult(9000008);
            return;
        }
        TelnetChecker telnetChecker = TelnetChecker.getInstance();

        // If the host cannot be resolved, the exception is only logged, and a null address is
        // still passed to the telnet checker.
        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            Logger.e(e.getMessage());
        }

        // Each onOutput call makes its own decision, so every output line triggers either a
        // 9000006 report or a ping step. onError only records the text and never moves the chain
        // on.
        telnetChecker.telnet(address, port, new TelnetCallback() {
            @Override
            public void onOutput(String line) {
                telnetLog.append(line);
                Logger.e(line);
                // 如果dns解析失败或者主机地址不可达，则停止逐步检测，上报错误；
                String log = NetUtils.toText(telnetLog);

                if (TextUtils.isEmpty(log) || NetUtils.isError(log) ||
                        telnetLog.toString().contains("DNS解析失败,主机地址不可达")) {
                    Logger.d("telnet game server: fail");
                    reportResult(9000006);
                } else {
                    // 否则继续ping
                    Logger.e("step 6: ping game server...");
                    pingGameServer();
                }
            }

            @Override
            public void onError(String error) {
                Logger.e(error);
                telnetLog.append(error);
            }
        });
    }

    private void pingGameServer() {

        ApiResponse<PingConfig> response = null;
        // When the network is unavailable the config is not requested, and the step reports
        // 9000006, the same as a failed request.
        if (CheckUtils.isNetworkAvailable(context)) {
            response = GameApi.getPingConfig(gameId);
        }

        if (response != null && response.getData() != null) {
            // 请求结果成功，进行ping测试
            Logger.d("GamePingTask: " + response.toString());
            Logger.d("server ip = " + serverIp);

            pingServer(serverIp, response.getData());
        } else {
            reportResult(9000006);
        }
    }

    /**
     * The ping target is serverIp, and the ping count comes from the server config. The output is
     * cleaned before the loss and delay figures are parsed from it.
     */
    private void pingServer(String url, PingConfig pingConfig) {
        int count = pingConfig.getCount();

        pingResult = NetworkConnectivity.ping(
                url, count, 0, 100);
        pingResult = NetUtils.cleanPingOutput(pingResult);

        int packageLoss = NetUtils.parsePackageLoss(pingResult);
        double[] delays = NetUtils.parseDelays(pingResult);
        boolean isPingAcceptable = false;
        // Exactly three delays (min, avg, max) are needed. Otherwise the ping counts as
        // unacceptable and reports 9000007.
        if (delays != null && delays.length == 3) {
            double minDelay = delays[0];
            double avgDelay = delays[1];
            double maxDelay = delays[2];

            isPingAcceptable = isPingAcceptable(pingConfig, packageLoss, avgDelay, maxDelay);
            Logger.e(isPingAcceptable + "");
        }
        if (isPingAcceptable) {

            Logger.d("step 7: trace route game server...");
            // The success code is reported only from onFinish of this trace, after the trace lines
            // have gone into traceLog.
            traceRoute(url, new TraceCallback() {
                @Override
                public void onOutput(String line) {
                    Logger.e(line);
                    traceLog.append(line);
                }

                @Override
                public void onFinish() {
                    Logger.e("step 7: finish");
                    reportResult(9000000);
                }
            });

        } else {
            reportResult(9000007);
        }
    }

    /**
     * If the host is empty or the network is down, the callback is never invoked, so the chain
     * stops here without a report.
     */
    private void traceRoute(String domain, TraceCallback callback) {
        if (!TextUtils.isEmpty(domain)) {
            Logger.d("DFGA_ServerCheck", "traceRoute domain: " + domain);
            if (CheckUtils.isNetworkAvailable(context)) {
                TraceRouter tr = new TraceRouter();
                tr.trace(domain, callback);
            }
        }
    }

    /**
     * The defaults apply only when config is null; otherwise all three thresholds come from
     * config. Each limit is inclusive: loss 20, avg 150 and max 201 fail the defaults only on max.
     */
    private boolean isPingAcceptable(PingConfig config, int packageLoss, double avg, double max) {
        int PACKAGE_LOSS = 20;// 20%
        int AVG = 150;// 150ms
        int MAX = 200;// 200ms
        if (config != null) {
            PACKAGE_LOSS = config.getPackageLoss();
            AVG = config.getAvgDelay();
            MAX = config.getMaxDelay();
        }

        Logger.d("check ping result: PACKAGE_LOSS：" + PACKAGE_LOSS + "\tAVG：" + AVG + "\tMAX" + MAX);
        Logger.d("check ping result: packageLoss：" + packageLoss + "\tavg：" + avg + "\tmax" + max);

        return (packageLoss <= PACKAGE_LOSS) && (avg <= AVG) && (max <= MAX);
    }

    private void parseDomain(String domain) {

        Logger.d("parse domain: " + domain);
        // 解析后的结果字符串
        StringBuilder resultSb = new StringBuilder();

        // The lookup result map carries the elapsed time as a string under "useTime" and the
        // addresses under "remoteInet".
        Map<String, Object> result = DnsCacheHelper.lookup(domain);
        String useTime = (String) result.get("useTime");
        InetAddress[] ips = (InetAddress[]) result.get("remoteInet");
        if (ips == null) {
            Logger.e("step 1 failed");
            reportResult(9000001);
            return;
        }

        // Times above 1000 ms are shown in whole seconds by integer division, so 2500 becomes "
        // (2s)", while exactly 1000 stays " (1000ms)".
        String timeStr = Integer.parseInt(useTime) > 1000 ?
                " (" + (Integer.parseInt(useTime) / 1000) + "s)" :
                " (" + useTime + "ms)";
        for (InetAddress ip : ips) {
            resultSb.append(ip.getHostAddress()).append(",");
        }
        // Drops the trailing comma left by the loop, so dnsLog reads like "a,b (35ms)".
        resultSb.setLength(resultSb.length() - 1);

        // 网络解析正常，后台打印本次解析ip
        String resultString = resultSb.toString();
        Logger.d("sdk dns check: " + (resultString.split(",").length > 0 ? resultString.split(",")[0] : null));

        dnsLog.append(resultSb).append(timeStr);
        Logger.d(dnsLog.toString());

        Logger.d("step 3: trace route sdk server...");
        // The route to the login host is logged into loginLog. Only onFinish moves on, to the
        // blocking login check and then to telnet.
        traceRoute(domain, new TraceCallback() {
            @Override
            public void onOutput(String line) {
                Logger.e(line);
                loginLog.append(line);
            }

            @Override
            public void onFinish() {
                Logger.d("step 4: login check...");
                loginSuccess = checkLogin(context, loginUrl);
                Logger.d("check url: " + (loginSuccess ? "success" : "failed"));
                // 如果登录不可达， 则停止逐步校验
                if (!loginSuccess) {
                    Logger.e("step 4 failed: server [" + loginUrl + "] is disable!");
                    reportResult(9000004);
                    return;
                }
                Logger.d("step 5: telnet server port...");
                // Uses the address parsed earlier from the server list, not the DNS result above.
                telnetPort(serverIp, serverPort);
            }
        });
    }

    /**
     * The gameId argument receives the domain field, which is the game id originally passed to
     * startCheck, as a string.
     */
    public interface ResultCallback {
        void onResult(Context context, String gameId, String gameName, String loginUrl,
                      int errorCode, CheckResult result);
    }
 
    /**
     * Returns false without any request when the network is unavailable, so the chain reports
     * 9000004.
     */
    private static boolean checkLogin(Context context, String host) {
        boolean result = false;
        if (CheckUtils.isNetworkAvailable(context)) {
            result = GameApi.checkLogin(host);
            Logger.d("check url [" + host + "] passed");
        }

        return result;
    }
}
