/*
 * Records a "NetCorrect" event of type 2 in the local event database, working in the background.
 * The event carries the app info and session for the task, a signed token and the hint map as
 * JSON. It also carries a netw JSON of the URL, the result code, the ndl value and the IP list
 * that the URL's host resolves to.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.AppInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.config.SdkConstants;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.manager.AppInfoManager;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.NetUtils;
import com.tortatix.dfga.sdk.utils.SessionUtils;
import com.tortatix.dfga.sdk.utils.SignUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络连接正常处理
 */

public class NetCorrectTask extends AsyncTask<Void, Void, Void> {

    private Context context;// 上下文

    private int taskId;// 任务Id

    private Map<String, String> hintMap;

    private String timestamp;// 时间戳

    private String url;
    private String resultCode;
    private int ndl;

    public NetCorrectTask(Context context, int taskId, String url, String rsCode, int dlTime, Map<String, String> hintMap) {
        if (context != null) {
            // Holds the application context, not the caller's. A null context leaves the field
            // null.
            this.context = context.getApplicationContext();
        }
        this.taskId = taskId;
        this.hintMap = hintMap;
        this.url = url;
        this.resultCode = rsCode;
        this.ndl = dlTime;
        // Taken once at construction, so the signed token and the stored event carry the same
        // timestamp.
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // 具体需要保存的数据
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(context, taskId);
        String appId = String.valueOf(appInfo.getAppId());
        String channel = String.valueOf(appInfo.getChannel());
        String taskVersion = appInfo.getTaskVersion();
        String battery = "NULL";

        String taskIdString = String.valueOf(taskId);

        String sessionId = SessionUtils.getSessionId(context);
        // taskId + appId is string concatenation, since appId is a String, not addition. The
        // signed text is the task id, app id, key, timestamp and secret, in that order.
        String token = SignUtils.sign(taskId + appId + "NetCorrect" + timestamp + SdkConstants.SECRET);

        Event event = new Event();
        event.setAppId(appId);
        event.setBattery(battery);
        event.setChannel(channel);
        event.setTaskId(taskIdString);
        event.setTaskVersion(taskVersion);
        event.setHint(JsonUtils.toJson(hintMap));

        event.setTimestamp(timestamp);
        event.setSessionId(sessionId);
        event.setToken(token);
        event.setEventKey("NetCorrect");

        // 获取ip列表的耗时
        long startDcs = System.currentTimeMillis();
        String host = NetUtils.getHost(url);
        InetAddress inet[] = null;
        try {
            // An unknown host is only logged. inet stays null, and hostList is then passed as null
            // to joinList.
            inet = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        List<String> hostList = null;
        if (inet != null && inet.length > 0) {
            hostList = new ArrayList<>();
            for (InetAddress anInet : inet) {
                hostList.add(anInet.getHostAddress());
            }
        }
        String ipl = NetUtils.joinList(hostList);

        long endDcs = System.currentTimeMillis();
        // The resolution time is only logged and is not stored in the event.
        long dcsTime = endDcs - startDcs;
        Logger.d("SaveEventTask", "ipl:" + ipl + "----------dcs:" + dcsTime);


        // 网络校验相关参数
        JsonObject netw = new JsonObject();
        netw.addProperty("url", url);
        netw.addProperty("rcd", resultCode);
        netw.addProperty("ndl", ndl);
        netw.addProperty("ipl", ipl);

        event.setNetw(netw.toString());
        event.setType("2");

        // 将事件保存进去
        EventDatabase eventDatabase = EventDatabase.getInstance(context);
        // A failed insert is retried once, and the result of the retry is not checked.
        if (!eventDatabase.insertEvent(event)) {
            //如果登录日志因特殊情况未保存到数据库中，需要对NetCorrect日志再次尝试保存
            Logger.e("SaveEventTask", "DfgaSDK save event error!----------" + event);
            eventDatabase.insertEvent(event);
        } else {
            Logger.d("SaveEventTask", "DfgaSDK save event success----------" + JsonUtils.toJson(event));
        }


        return null;
    }

}
