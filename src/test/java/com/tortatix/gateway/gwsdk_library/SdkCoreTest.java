/*
 * Drives the SdkCore singleton through each call a game makes, under Robolectric, against a stub
 * pay server started once per class whose URL is published as the gateway.server system property.
 * The test object is itself the pay, order and product callback, and it turns each callback into a
 * short string in got, so assertions compare texts such as "paid o1". await idles the main looper
 * in rounds until asynchronous work lands. Billing answers come from BillingClient's static
 * pending purchases, which tests place and the SDK consumes, and server effects are read from
 * PayRoutes' orders, purchases and events.
 */
package com.tortatix.gateway.gwsdk_library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.pay.GooglePurchaseActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.PayRoutes;
import stubserver.StubServer;

/** Each job of SdkCore as a game calls it, against the stub pay server; the test is the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest implements IGWSdkAPICallback.ISdkPayCallback, IGWSdkAPICallback.ISdkOrderCallback,
        IGWSdkAPICallback.ISdkSkuDetailsCallback {
    private static StubServer server;
    /**
     * A singleton, so its state carries from test to test; setUp re-runs init with channel 7 and
     * game g1 before each one.
     */
    private final SdkCore core = SdkCore.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks in arrival order. JUnit makes a new test object per test, so each test starts with
     * this list empty; awaitCallback(n) reads the n-th entry, counting from 1.
     */
    private final List<String> got = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("gateway.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A fresh activity taken through create, start and resume for every test, since
        // startPurchase and querySkuDetails are handed an activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The boolean switches GatewaySdk logging, as the init test shows by calling with false
        // and then true.
        core.init(activity, true, 7, "g1");
    }

    @Test
    public void initKeepsIdsSetsLoggerAndStartsTracking() {
        // Drops earlier logs, including those from setUp's init with logging on, so the empty
        // check below sees only the next init.
        ShadowLog.clear();
        core.init(activity, false, 3, "g0");
        assertTrue(ShadowLog.getLogsForTag("GatewaySdk").isEmpty());
        core.init(activity, true, 9, "g9");
        assertEquals("g9", core.getGameId());
        assertEquals(9, core.getChannelId());
        assertFalse(ShadowLog.getLogsForTag("GatewaySdk").isEmpty());
        // The tracking start event reaches the server asynchronously, with the channel id as the
        // string "9", so it is polled for rather than read at once.
        await(() -> PayRoutes.events.stream().anyMatch(e -> "start".equals(e.get("event")) && "9".equals(e.get("channel_id"))));
    }

    @Test
    public void deviceUuidIsTheSameEveryCall() {
        String uuid = core.getDeviceUuid(activity);
        // 36 characters is the usual UUID text: 32 hex digits in groups of 8-4-4-4-12, plus 4
        // hyphens.
        assertEquals(36, uuid.length());
        // Asking with the application instead of the activity gives the same id, so it does not
        // depend on which context is passed.
        assertEquals(uuid, core.getDeviceUuid(app));
    }

    @Test
    public void deviceInfoHoldsUuidAndModel() {
        assertEquals(core.getDeviceUuid(app), core.getDeviceInfo().getDeviceUuid());
        assertEquals(Build.MODEL, core.getDeviceInfo().getModel());
    }

    @Test
    public void createOrderGetsOrderIdOrServerMessage() {
        // The server's orders map links each order id it issued to its product, so the id from
        // createOrder leads back to gem_60.
        assertEquals("gem_60", PayRoutes.orders.get(createOrder("gem_60")));
        core.createOrder(app, "u4", "sword", "p1", null, this);
        // This is the test's second callback, after createOrder's. The server's message follows
        // the "order failed " prefix that onOrderFailure adds.
        assertEquals("order failed unknown product: sword", awaitCallback(2));
    }

    @Test
    public void startPurchasePaysPlacedPurchaseAndFailsUnpaid() {
        String orderId = createOrder("gem_60");
        // Puts a paid gem_60 purchase in BillingClient's pending list, so the coming billing flow
        // finds it and answers OK.
        Purchase purchase = BillingClient.placePurchase("gem_60");
        core.startPurchase(activity, "gem_60", "u5", orderId, this);
        // Robolectric only records the intent that startPurchase sends. Building the activity from
        // that intent is what lets the purchase go on.
        Activity paying = startPurchaseActivity();
        assertEquals("paid " + orderId, awaitCallback(2));
        // The server keeps each submitted purchase token with the order id it paid.
        assertEquals(orderId, PayRoutes.purchases.get(purchase.getPurchaseToken()));
        // Consuming emptied the pending list, and the purchase activity finished itself.
        assertTrue(pendingPurchases().isEmpty() && paying.isFinishing());

        // The same order again with nothing pending, so billing answers USER_CANCELED. The failure
        // is heard during the activity's setup, as the third callback, and is read without
        // waiting.
        core.startPurchase(activity, "gem_60", "u5", orderId, this);
        assertTrue(startPurchaseActivity().isFinishing());
        assertEquals("pay failed", got.get(2));
        // The failure also shows the gateway_purchase_again string as a toast.
        assertEquals(app.getString(R.string.gateway_purchase_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void querySkuDetailsAnswersIdsAskedForAndFailsOnNull() {
        // Product details are also fetched through GooglePurchaseActivity, so the started activity
        // must be built before the answer arrives. The ids come back in the order they were asked
        // for.
        core.querySkuDetails(activity, new ArrayList<>(Arrays.asList("gem_60", "gem_300")), this);
        startPurchaseActivity();
        assertEquals("skus [gem_60, gem_300]", got.get(0));
        // A null list fails before the call returns and without starting an activity, since the
        // failure is read with no looper idling and no activity built.
        core.querySkuDetails(activity, null, this);
        assertEquals("query failed", got.get(1));
    }

    @Test
    public void initConsumeReissuesPendingPurchaseOnceAndEndsClient() {
        // A gem_300 purchase left pending, with no order created for it.
        Purchase purchase = BillingClient.placePurchase("gem_300");
        core.initConsume(app, "u7");
        // initConsume finishes asynchronously. It is done once the purchase is consumed and every
        // billing client it connected has ended, bringing the count back to 0.
        await(() -> pendingPurchases().isEmpty() && BillingClient.openConnections() == 0);
        // The server recorded the token with an empty order id, since no order existed for it.
        assertEquals("", PayRoutes.purchases.get(purchase.getPurchaseToken()));

        BillingClient client = BillingClient.newBuilder(app).build();
        // Submits the already consumed purchase once more, through a client that was never
        // connected. This second submission is reported as a failure.
        core.submitAndConsume(app, purchase, "", new SubmitParams("u7"), client, null, this, false);
        // The first and only callback in this test, since initConsume takes no callback.
        assertEquals("pay failed", awaitCallback(1));
        // The failed submit is still tracked, as a submit_order event for u7 with status "0".
        await(() -> PayRoutes.events.stream().anyMatch(e -> "submit_order".equals(e.get("event"))
                && "u7".equals(e.get("uid")) && "0".equals(e.get("status"))));
    }

    @Test
    public void clearCallbacksLeavesResultsUnheard() {
        core.startPurchase(activity, "gem_60", "u8", "o8", this);
        core.clearCallbacks();
        // The payment still fails and finishes the activity, because nothing is pending, yet no
        // result reaches got.
        assertTrue(startPurchaseActivity().isFinishing());
        assertTrue(got.isEmpty());
    }

    private String createOrder(String productId) {
        // This must be the test's first callback, because the result is read from callback 1.
        core.createOrder(activity, "u4", productId, "p1", null, this);
        // Strips the "order " prefix that onOrderSuccess adds, so "order 42" gives "42". An order
        // failure here would give text that is not an id.
        return awaitCallback(1).substring("order ".length());
    }

    private Activity startPurchaseActivity() {
        // Builds the next recorded started intent as a GooglePurchaseActivity and runs its setup.
        // Each call takes one recorded intent, so calls must pair with start calls.
        return Robolectric.buildActivity(GooglePurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private List<Purchase> pendingPurchases() {
        // Reads BillingClient's static pending list through a client that is never connected, so
        // it sees what any client sees.
        return BillingClient.newBuilder(app).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Runs the main looper's posted work until condition holds, for at most ten seconds. */
    private void await(BooleanSupplier condition) {
        // Each round first runs the work posted to the main looper, which is the thread the test
        // runs on, then parks 10 ms so the server's threads can progress. 1000 rounds of 10 ms
        // give the ten-second cap.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    private String awaitCallback(int count) {
        // count is 1-based: awaitCallback(2) waits for two entries and returns the second.
        await(() -> got.size() >= count);
        return got.get(count - 1);
    }

    /**
     * Each callback adds a fixed text; for example, onPaySuccess("o1") adds "paid o1". The
     * assertions compare against these texts.
     */
    public void onPaySuccess(String orderId) {
        got.add("paid " + orderId);
    }

    public void onPayFailure() {
        got.add("pay failed");
    }

    public void onOrderSuccess(String orderId) {
        got.add("order " + orderId);
    }

    public void onOrderFailure(String msg) {
        got.add("order failed " + msg);
    }

    public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
        // Keeps only the product ids, in the order given, for example "skus [gem_60, gem_300]".
        got.add("skus " + skuDetailsList.stream().map(SkuDetails::getSku).collect(Collectors.toList()));
    }

    public void onQueryFailure() {
        got.add("query failed");
    }
}
