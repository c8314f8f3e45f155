/*
 * onCreate registers the activity in JSBridge and starts AdmobListen with the fixed ad id. The
 * handler runs on the main looper, so messages sent to it from any thread act on the UI thread.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The game's activity. The Laya engine's view belongs to the host and is not part of this demo;
 * JS messages reach the handler through JsListen.
 */
public class MainActivity extends Activity {
    private static final String AD_ID = "demo-rewarded-video";

    private final AdmobListen admobListen = new AdmobListen();

    /**
     * Messages with any other what are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 103: the game asks for a rewarded ad
            if (msg.what == 103) {
                admobListen.showAD();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;
        admobListen.init(AD_ID, this);
    }

    public Handler getHandler() {
        return handler;
    }
}
