/*
 * Checks a game's configured download URLs and reports the outcome to a ResultCallback. start
 * stores the ids and runs runCheck on the shared EXECUTOR. runCheck fetches the game id and update
 * config from GameApi, then runs checkUrl on up to three URLs. Each URL has its host resolved, its
 * body downloaded and hashed, and a UrlCheckResult appended to results. The collected hashes go to
 * GameApi.checkMd5, and reportResult posts a result code with a copy of results to the main
 * thread. The instance keeps state across URLs (md5List, results, resolvedIps, allMd5Valid and the
 * last DNS lookup); start resets none of it, so it carries over if the same instance is started
 * again.
 */
package com.tortatix.dfga.sdk.netcheck.task;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.UrlCheckResult;
import com.tortatix.dfga.sdk.net.GameApi;
import com.tortatix.dfga.sdk.http.HttpRequest;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.netcheck.bean.ApiResponse;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.constant.NetCheckConstants;
import com.tortatix.dfga.sdk.netcheck.util.DnsCacheHelper;
import com.tortatix.dfga.sdk.utils.CheckUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检查domain
 */
public class DomainChecker extends NetCheckBase {

    public static interface ResultCallback {
        void onResult(Context context, int appId, String gameName, int resultCode,
                      List<UrlCheckResult> checkResults);
    }

    /**
     * Invoked only from reportResult's main-thread Runnable, so start must be given a non-null
     * callback.
     */
    private ResultCallback resultCallback;
    /**
     * Addresses from the last DnsCacheHelper lookup, reused by resolveDomain while the host stays
     * the same.
     */
    private InetAddress[] dnsAddresses;
    /** The host that dnsAddresses were looked up for. */
    private String dnsHost;
    private List<String> md5List;
    /**
     * Every address resolved by resolveDomain is appended here, including repeats when the cached
     * lookup is reused.
     */
    private List<String> resolvedIps = new ArrayList<>();
    private List<UrlCheckResult> results = new ArrayList<>();
    private final String separator = ",";
    /**
     * Starts true and is only ever set to false, so a single failed download or DNS error marks
     * every later URL of the run as failed too.
     */
    private boolean allMd5Valid = true;

    public DomainChecker(Context context) {
        super(context);
    }

    private void runCheck() {
        int resultCode;
        // appId and domain are the strings that start set on the inherited fields.
        ApiResponse<GameIdBean> response = GameApi.getGameId(appId, domain);
        if (response == null || response.getData() == null) {
            Logger.e("get gameId failed");
            return;
        }

        // gameId is kept on the inherited field because queryUpdateConfig and checkMd5 both need
        // it.
        gameId = response.getData().getGameId();

        ApiResponse<GameUpdateCfgBean> updateCfgResponse = GameApi.queryUpdateConfig(gameId);

        if (updateCfgResponse == null || updateCfgResponse.getData() == null) {
            Logger.e("get game update config failed");
            return;
        }
        GameUpdateCfgBean bean = updateCfgResponse.getData();

        String md5Url1 = bean.getFirstUrl();
        String md5Url2 = bean.getSecondUrl();
        String md5Url3 = bean.getThirdUrl();

        // Created fresh each run; fetchAndRecord adds only the hashes of successful downloads.
        md5List = new ArrayList<>();
        // Empty URLs are skipped inside checkUrl, so a config with fewer than three URLs still
        // works.
        checkUrl(md5Url1);
        checkUrl(md5Url2);
        checkUrl(md5Url3);
        // If any download failed, the run stops here with no final result, though checkUrl may
        // already have reported a DNS failure.
        if (!allMd5Valid) {
            return;
        }

        // call backend to check md5
        ApiResponse<Object> checkResult = GameApi.checkMd5(gameId, md5List);
        if (checkResult != null) {
            Logger.e(checkResult.toString());
            // Backend code 0 maps to 9000000, any other code to 9000013, and no response at all to
            // 9000012.
            resultCode = checkResult.getCode() == 0 && allMd5Valid ? 9000000 : 9000013;
        } else {
            resultCode = 9000012;
        }

        reportResult(resultCode);
    }

    /**
     * Posted to the main handler, so the callback runs on the UI thread, and only when
     * CheckUtils.isNetworkAvailable passes. checkUrl also calls this for a host that fails to
     * resolve while runCheck carries on, so one run can report more than once.
     */
    private void reportResult(final int resultCode) {
        // When the network check fails, nothing is posted and the callback never hears about this
        // result.
        if (CheckUtils.isNetworkAvailable(context)) {
            // A copy, since later URLs may still append to results.
            final List<UrlCheckResult> checkResults = new ArrayList<>(results);
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // domain holds the string form of the int given to start, so parsing it back
                    // cannot fail.
                    resultCallback.onResult(context, Integer.parseInt(domain), gameName, resultCode,
                            checkResults);
                }

            });
        }
    }

    private void checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 解析域名对应的ip
        String domain = NetUtils.getHost(url);
        Logger.d("GetFileMD5Task host: " + domain);
        boolean parseDomainStatus;
        // A literal IP host needs no lookup and counts as resolved.
        if (NetUtils.isIp(domain)) {
            parseDomainStatus = true;
        } else {
            // resolveDomain returns the first resolved address, or null when the lookup gave none,
            // which counts as a failure.
            parseDomainStatus = !TextUtils.isEmpty(resolveDomain(domain));
        }

        if (parseDomainStatus) {
            fetchAndRecord(url);
        } else {
            Logger.e(" 域名解析有问题，请联系ISP供应商客服");
            // The fetch is skipped for this URL, but runCheck still goes on to the next one.
            reportResult(9000012);
        }
    }

    private String resolveDomain(String domain) {
        StringBuilder ipList = new StringBuilder();
        StringBuilder dnsResult = new StringBuilder();
        String firstIp = null;

        // The cached addresses are reused only for the same host. A different host triggers a
        // fresh lookup that replaces both dnsAddresses and dnsHost.
        if (dnsAddresses != null && TextUtils.equals(domain, dnsHost)) {
            for (int i = 0, length = dnsAddresses.length; i < length; i++) {
                resolvedIps.add(dnsAddresses[i].getHostAddress());
                ipList.append(dnsAddresses[i].getHostAddress());
                ipList.append(separator);
            }
            String tempList = ipList.substring(0, ipList.length() - 1);
            Logger.d("domain---------" + domain + "\t" + "DNS parse result: " + " " + tempList);
            dnsResult.append(tempList);

            if (tempList != null && tempList.split(",").length > 0) {
                firstIp = tempList.split(",")[0];
            }
        } else {
            // The lookup result is a map, and its "remoteInet" entry holds the InetAddress array.
            Map<String, Object> dnsInfo = DnsCacheHelper.lookup(domain);

            dnsAddresses = (InetAddress[]) dnsInfo.get("remoteInet");
            dnsHost = domain;

            if (dnsAddresses != null) {
                for (int i = 0, length = dnsAddresses.length; i < length; i++) {
                    resolvedIps.add(dnsAddresses[i].getHostAddress());
                    ipList.append(dnsAddresses[i].getHostAddress());
                    ipList.append(separator);
                }
                String tempList = ipList.substring(0, ipList.length() - 1);
                if (tempList != null && tempList.split(",").length > 0) {
                    firstIp = tempList.split(",")[0];
                }
            } else {
                // dnsResult is only logged; callers see the failure through the null return.
                dnsResult.append(NetCheckConstants.DNS_ERROR);
                Logger.e("parseDomain ---- 域名解析有问题，请联系ISP供应商客服111");
            }
        }
        Logger.d("dns check parse domain-----------" + dnsResult.toString());
        return firstIp;
    }

    private void fetchAndRecord(String url) {
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.GET);
        // The download runs synchronously on the executor thread that called runCheck.
        String data = request.execute();
        Logger.e(data.length() + "");
        if (TextUtils.isEmpty(data)) {
            allMd5Valid = false;
        }

        // getIpOfUrl resolves the host again, separately from resolveDomain, and returns DNS_ERROR
        // when the host is unknown.
        String ip = getIpOfUrl(url);
        if (TextUtils.equals(ip, NetCheckConstants.DNS_ERROR)) {
            allMd5Valid = false;
        }
        // If the URL already contains the IP, for instance because its host is a literal IP, the
        // ip field is left empty.
        if (url.contains(ip)) {
            ip = "";
        }
        // Failed entries are recorded with an empty hash and are not added to md5List.
        if (!allMd5Valid) {
            results.add(new UrlCheckResult(url, ip, ""));
        } else {
            String retval = NetUtils.md5(data);
            Logger.d("url:\t " + url + "\t" + "Md5:" + retval);
            md5List.add(retval);
            results.add(new UrlCheckResult(url, ip, retval));
        }
    }


    private String getIpOfUrl(String url) {
        Logger.d("url: [" + url + "]");
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(url)) {
            URL urlParam = null;
            InetAddress[] array = null;
            try {
                urlParam = new URL(url);
                Logger.d("url URL.getHost()-------" + urlParam.getHost());
                // A literal IP host is returned as is, with no lookup.
                if (NetUtils.isIp(urlParam.getHost())) {
                    return urlParam.getHost();
                }
                array = InetAddress.getAllByName(urlParam.getHost());
                Logger.d("array: [" + Arrays.toString(array) + "]");
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // This sentinel is what fetchAndRecord compares against to mark the run invalid.
                return NetCheckConstants.DNS_ERROR;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // An unparseable URL falls back to the regex-based host extraction.
                return getHostFromUrl(url);
            }
            if (array != null) {
                for (InetAddress address : array) {
                    String addressUrl = urlParam.getProtocol() + "://" + address.getHostAddress();
                    list.add(getHostFromUrl(addressUrl));
                }
            }
        }
        Logger.d("getIpOfUrl list --------" + list.toString());
        Logger.d("getIpOfUrl list result ---------" + NetUtils.joinList(list));
        // Returns the joined host strings, or the join of an empty list when the URL is empty or
        // no addresses came back.
        return NetUtils.joinList(list);
    }

    // 从url中获取host
    private String getHostFromUrl(String url) {
        String ip_port = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1," +
                "3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";

        Pattern pattern = Pattern.compile(ip_port);
        Matcher matcher = pattern.matcher(url);
        if (!matcher.matches()) {
            String[] parts = url.split(ip_port);
            if (parts.length > 1) {
                int i = parts[1].length();
                url = url.substring(0, url.length() - i);
            } else {
                url = parts[0];
            }

        }
        URL urlParam = null;
        try {
            urlParam = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (urlParam != null) {
            return urlParam.getHost();
        } else {
            // Returns null when even the trimmed string is not a valid URL.
            return null;
        }
    }

    public void start(int domain, String gameName, ResultCallback callback) {
        // The app id is read from preferences keyed by the int domain, and the int itself is kept
        // as a string.
        this.appId = String.valueOf(PreferencesTools.getAppId(context, domain));
        this.domain = String.valueOf(domain);
        resultCallback = callback;
        this.gameName = gameName;

        // runCheck does blocking network and DNS work, so it runs off the calling thread.
        EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                runCheck();
            }
        });
    }
}
