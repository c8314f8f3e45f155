/*
 * Runs one order, one purchase and one sku query through SdkCore, with this class as every
 * callback. Each callback adds to answers and waitFor takes a running total, so the steps run in
 * order, and the purchase uses the order id from onOrderSuccess. Robolectric does not start
 * activities, so after each call that asks for GooglePurchaseActivity the activity is built from
 * the recorded intent.
 */
package com.tortatix.gateway.gwsdk_library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.pay.GooglePurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The payment SDK as a game uses it, against the stub pay server (or the one gateway.server names),
 * printing what each callback receives: mvn test -Dtest=GatewayExample
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExample implements IGWSdkAPICallback.ISdkOrderCallback, IGWSdkAPICallback.ISdkPayCallback,
        IGWSdkAPICallback.ISdkSkuDetailsCallback {
    /**
     * Counts callbacks of any kind, success or failure, over the whole run.
     */
    private int answers;
    /**
     * Set by onOrderSuccess; if the order fails it stays null and startPurchase gets null.
     */
    private String orderId;

    @Test
    public void run() throws Exception {
        // Port 0 picks a free port; a server named by -Dgateway.server is used instead and is not
        // stopped.
        StubServer server = System.getProperty("gateway.server") == null ? StubServer.start(0) : null;
        if (server != null) {
            System.setProperty("gateway.server", server.url());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(activity, false, 1, "1001");
        sdk.createOrder(activity, "player1", "gem_60", "project1", null, this);
        waitFor(1);
        sdk.startPurchase(activity, "gem_60", "player1", orderId, this);
        // Takes the intent that startPurchase issued and runs the activity through setup, which
        // starts billing.
        startPurchaseActivity();
        waitFor(2);
        // Two skus are queried; onQuerySuccess prints each sku returned but counts the answer
        // once.
        sdk.querySkuDetails(activity, new ArrayList<>(Arrays.asList("gem_60", "gem_300")), this);
        startPurchaseActivity();
        waitFor(3);
        if (server != null) {
            server.stop();
        }
    }

    public void onOrderSuccess(String id) {
        orderId = id;
        print("onOrderSuccess: " + id);
    }

    public void onOrderFailure(String msg) {
        print("onOrderFailure: " + msg);
    }

    public void onPaySuccess(String id) {
        print("onPaySuccess: " + id);
    }

    public void onPayFailure() {
        print("onPayFailure");
    }

    public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
        for (SkuDetails details : skuDetailsList) {
            System.out.println("onQuerySuccess: " + details.getSku());
        }
        answers++;
    }

    public void onQueryFailure() {
        print("onQueryFailure");
    }

    private void print(String line) {
        System.out.println(line);
        answers++;
    }

    /** Starts the activity SdkCore asked for, as Android would. */
    private void startPurchaseActivity() {
        Robolectric.buildActivity(GooglePurchaseActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Runs the main looper's posted work until count answers came, for at most ten seconds. */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && answers < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
