/*
 * Builds a signed event from a network check and stores it, and uploads it right away when the
 * check failed. The first constructor makes a type 3 event around a single CheckResult plus a URL.
 * The second makes a type 4 event around a list of UrlCheckResult and has no URL. Error code
 * 9000000 gives the key "NetCorrect", which is only saved locally with one retry. Any other code
 * gives "NetError", which is saved, uploaded at once, and then handed to UploadEventRunnable after
 * a successful upload.
 */
package com.tortatix.dfga.sdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.AppInfo;
import com.tortatix.dfga.sdk.bean.CheckResult;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.HintBean;
import com.tortatix.dfga.sdk.bean.UploadResponse;
import com.tortatix.dfga.sdk.bean.UrlCheckResult;
import com.tortatix.dfga.sdk.config.SdkConstants;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.manager.AppInfoManager;
import com.tortatix.dfga.sdk.net.ApiCallback;
import com.tortatix.dfga.sdk.net.GameApi;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.SessionUtils;
import com.tortatix.dfga.sdk.utils.SignUtils;
import com.tortatix.dfga.sdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>保存事件</p>
 *
 */

public class SaveEventTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context context;// 上下文

    private int taskId;// 任务Id

    private String hintKey;// 检测Key

    private String url;// 服务端地址

    private int netErrorCode;

    private String timestamp;// 时间戳

    private CheckResult checkResult;// 检测结果

    private String eventType;

    private String eventKey;

    private List<UrlCheckResult> urlCheckResults;


    public SaveEventTask(Context context, int taskId, String hintKey,
                         String url, int errorCode, CheckResult hintCheckResult) {
        if (context != null) {
            // Keeps the application context so the task does not hold the caller's context. A null
            // context leaves the field null.
            this.context = context.getApplicationContext();
        }
        this.taskId = taskId;
        this.hintKey = hintKey;
        this.url = url;
        this.netErrorCode = errorCode;
        this.eventType = "3";
        // Only code 9000000, the success code of the server check, counts as correct; every other
        // code becomes NetError.
        this.eventKey = netErrorCode == 9000000 ? "NetCorrect" : "NetError";
        this.checkResult = hintCheckResult;
        // Captured at construction so the token and the event share one timestamp.
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public SaveEventTask(Context context, int taskId, String hintKey, int netErrorCode, List<UrlCheckResult> urlCheckResults) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.taskId = taskId;
        this.hintKey = hintKey;
        this.netErrorCode = netErrorCode;
        this.eventType = "4";
        this.eventKey = netErrorCode == 9000000 ? "NetCorrect" : "NetError";
        this.urlCheckResults = urlCheckResults;
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Logger.e("doInbackground");

        // 具体需要保存的数据
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(context, taskId);
        String appId = String.valueOf(appInfo.getAppId());
        String taskVersion = appInfo.getTaskVersion();

        String taskIdString = String.valueOf(taskId);

        String sessionId = SessionUtils.getSessionId(context);
        // Same signing layout as NetCorrectTask, with this task's eventKey. The int task id is
        // concatenated as text, not added.
        String token = SignUtils.sign(taskId + appId + eventKey + timestamp + SdkConstants.SECRET);

        Event event = new Event();
        event.setAppId(appId);
        event.setTaskId(taskIdString);
        event.setTaskVersion(taskVersion);
        event.setEventKey(eventKey);
        JSONObject netJson = new JSONObject();
        try {
            // The url key is left out for the list constructor, which never sets url, and for an
            // empty url. The error code is always written as a string.
            if (!TextUtils.isEmpty(url)) {
                netJson.put("url", url);
            }
            netJson.put("nec", String.valueOf(netErrorCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event.setNetw(netJson.toString());
        event.setSessionId(sessionId);
        event.setTimestamp(timestamp);
        event.setToken(token);

        HintBean hintBean = new HintBean();
        hintBean.setHintKey(hintKey);

        // The type and payload are set only when the payload of the matching constructor is
        // non-null. Otherwise the hint carries just the key.
        if (TextUtils.equals(eventType, "3") && checkResult != null) {
            event.setType("3");
            hintBean.setCheckResult(checkResult);
        } else if (TextUtils.equals(eventType, "4") && urlCheckResults != null) {
            event.setType("4");
            hintBean.setUrlCheckResults(urlCheckResults);
        }
        event.setHint(JsonUtils.toJson(hintBean));

        Logger.d("SaveEventTask", "save event hint: " + JsonUtils.toJson(hintBean));
        Logger.d("SaveEventTask", "save event: " + JsonUtils.toJson(event));
        if (TextUtils.equals(eventKey, "NetCorrect")) {
            EventDatabase eventDatabase = EventDatabase.getInstance(context);
            // A failed insert is retried once, and the result of the retry is not checked.
            if (!eventDatabase.insertEvent(event)) {
                //如果登录日志因特殊情况未保存到数据库中，需要对NetCorrect日志再次尝试保存
                Logger.e("SaveEventTask", "DfgaSDK save event error! event: " + event);
                eventDatabase.insertEvent(event);
            }

        } else if (TextUtils.equals(eventKey, "NetError")) {
            EventDatabase eventDatabase = EventDatabase.getInstance(context);
            // The event is stored first, whatever the upload outcome, and then sent in a
            // one-element list with the stored device info.
            eventDatabase.insertEvent(event);
            DeviceInfo deviceInfo = EventDatabase.getInstance(context).getDeviceInfo();
            List<Event> eventList = new ArrayList<Event>();
            eventList.add(event);
            GameApi.uploadEvents(context, deviceInfo, eventList, new ApiCallback<UploadResponse>() {
                @Override
                public void onResult(UploadResponse data) {
                    // Only a response with code 0 counts as success. The same event is then handed
                    // to UploadEventRunnable on a background thread.
                    if (data != null && data.getCode() == 0) {
                        Logger.d("upload login/update log event success.");
                        ThreadUtils.runOnBackground(new UploadEventRunnable(context, event));
                    } else {
                        Logger.d("upload login/update log event failed.");
                    }
                }
            });
        }


        return null;
    }

}
