/*
 * Holds the game id, channel and app callbacks in a single shared instance that drives Google Play
 * in-app billing against the game server. init sets up logging and event tracking and keeps the
 * application context. createOrder gets a server order id; startPurchase and querySkuDetails store
 * their callback and launch GooglePurchaseActivity with intent extras, and the stored callbacks
 * can be read back through getPayCallback and getSkuDetailsCallback. submitAndConsume submits a
 * purchase to the server and only then consumes it through BillingClient, reporting each step to
 * EventTracker. initConsume uses this at startup to finish the first unconsumed in-app purchase it
 * finds.
 */
package com.tortatix.gateway.gwsdk_library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.pwrd.framework.base.device.DeviceUtils;
import com.tortatix.gateway.gwsdk_library.api.ApiObserver;
import com.tortatix.gateway.gwsdk_library.api.ApiService;
import com.tortatix.gateway.gwsdk_library.api.PayParamsBuilder;
import com.tortatix.gateway.gwsdk_library.api.ProgressTransformer;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.pay.GooglePurchaseActivity;
import com.tortatix.gateway.gwsdk_library.tracking.EventTracker;
import com.tortatix.gateway.gwsdk_library.util.DeviceInfoUtils;
import com.tortatix.gateway.gwsdk_library.util.SdkLogger;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkCore {
    /**
     * Created eagerly, so every caller shares the same fields, and each call that stores a
     * callback replaces the previous one.
     */
    private static final SdkCore instance = new SdkCore();
    private Context appContext;
    private String gameId;
    private int channelId;
    private IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback;
    private IGWSdkAPICallback.ISdkPayCallback payCallback;

    private SdkCore() {

    }

    public static SdkCore getInstance() {
        return instance;
    }

    /**
     * Ending the connection only when the client is ready lets every exit path of initConsume call
     * this safely.
     */
    private void endBillingConnection(BillingClient client) {
        if (client != null && client.isReady()) {
            client.endConnection();
        }
    }

    /**
     * 获取设备uuid
     *
     * @param context 上下文
     * @return 设备uuid
     */
    public String getDeviceUuid(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }

    /**
     * 初始化SDK
     *
     * @param isDebug   是否开启日志输出
     * @param channelId 渠道号
     * @param gameId    游戏ID
     */
    public void init(Activity activity, boolean isDebug, int channelId, String gameId) {
        SdkLogger.setDebug(isDebug);
        this.channelId = channelId;
        this.gameId = gameId;
        // Only the application context is kept, so getDeviceInfo works only after init has run.
        appContext = activity.getApplicationContext();

        EventTracker.init(activity, channelId);
        EventTracker.start(activity);

    }

    /**
     * 补单消耗
     *
     * @param context        上下文
     * @param purchase       交易对象
     * @param submitParams   订单数据
     * @param client         BillingClient
     * @param doneCallback   回调
     * @param payCallback    支付回调
     * @param isDisplayToast 是否显示加载等待框
     */
    public void submitAndConsume(final Context context, final Purchase purchase, final String orderId, final SubmitParams submitParams, final BillingClient client,
                                 final DoneCallback doneCallback,
                                 IGWSdkAPICallback.ISdkPayCallback payCallback, final boolean isDisplayToast) {
        // Replaces any callback stored by startPurchase; initConsume passes null here, which
        // clears it.
        this.payCallback = payCallback;
        // 提交订单给服务器
        HashMap<String, String> params = PayParamsBuilder.buildSubmitParams(context, submitParams, orderId, purchase);
        // isDisplayToast controls both the server-call progress transformer and the consume
        // loading dialog below.
        ApiService.getInstance().submitOrder(params).compose(new ProgressTransformer(context).create(isDisplayToast)).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                // An empty orderId marks the restore path started from initConsume.
                if ("".equals(orderId)) {
                    SdkLogger.log("CorePlatform---补单消耗成功");
                }
                // Submit success is reported with status "1"; the failure branch reports "0".
                EventTracker.reportSubmitOrder(context, purchase.getSku(), submitParams.getAppUserId(), "1");
                // The dialog is created even when not shown, and the consume response dismisses it
                // only if it is showing.
                final LoadingDialog loadingDialog = new LoadingDialog(context);
                loadingDialog.setCancelable(false);
                if (isDisplayToast) {
                    loadingDialog.show();
                }
                // 消耗掉订单项
                client.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String outToken) {
                        // 消除加载动画
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String status;
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            status = "1";//消耗成功
                        } else {
                            status = "0";//消耗失败
                        }

                        // The raw billing response code is reported alongside the "1"/"0" status.
                        EventTracker.reportConsume(context, purchase.getSku(), submitParams.getAppUserId(), orderId, status, responseCode + "");

                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // 消耗正常，代表支付流程完成，回调+打印日志
                            if (SdkCore.this.payCallback != null) {
                                SdkCore.this.payCallback.onPaySuccess(orderId);
                            }
                            SdkLogger.log("CorePlatform---Consume successfully.");
                        } else {
                            if (SdkCore.this.payCallback != null) {
                                SdkCore.this.payCallback.onPayFailure();
                            }
                            SdkLogger.logError("CorePlatform---Error while consuming.");
                        }

                        // Runs on both success and failure, which lets initConsume release its
                        // BillingClient.
                        if (doneCallback != null) {
                            doneCallback.onDone();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                EventTracker.reportSubmitOrder(context, purchase.getSku(), submitParams.getAppUserId(), "0");
                SdkLogger.log("CorePlatform---SubmitOrder onFail:" + errorMsg);
                if (SdkCore.this.payCallback != null) {
                    SdkCore.this.payCallback.onPayFailure();
                }

                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    /**
     * 初始化消耗
     * * 初始化BillingClient
     * * 检查是否有未消耗订单
     * * 消耗单加入订单服务
     * * 并回调
     *
     * @param context 上下文
     * @param uid     用户id
     */
    public void initConsume(final Context context, final String uid) {
        SdkLogger.log("CorePlatform---initSDKConsume");
        // Updates are ignored because this client only queries purchases that already exist.
        final BillingClient client = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                // 补充消耗该购买项目，不在这里处理购买更新
            }
        }).build();
        // Every branch of the listener ends the connection, either directly or through the
        // DoneCallback.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode != BillingClient.BillingResponse.OK) {
                    endBillingConnection(client);
                    return;
                }
                // 查询是否存在未消耗的订单
                Purchase.PurchasesResult purchasesResult = client.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                if (purchases == null || purchases.size() == 0) {
                    // 不存在未消耗的订单，SDK初始化流程完成
                    endBillingConnection(client);
                    return;
                }
                // 存在未消耗的订单，提交消耗，完成后释放BillingClient
                SdkLogger.log("CorePlatform---初始化消耗开始");
                // Only the first unconsumed purchase is handled per call; any others wait for a
                // later initConsume.
                EventTracker.reportInitConsume(context, purchases.get(0).getSku(), uid);
                // Empty order id, null pay callback and no loading UI make this a silent
                // background restore.
                submitAndConsume(context, purchases.get(0), "", new SubmitParams(uid), client, new DoneCallback() {
                    @Override
                    public void onDone() {
                        endBillingConnection(client);
                    }
                }, null, false);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service connection is not retried; the client is just released.
                endBillingConnection(client);
            }
        });
    }

    /**
     * 创建订单
     *
     * @param context       应用上下文
     * @param appUserId     角色id
     * @param gameProductId SDK商品id
     * @param projectId     债权id
     * @param skuDetails    google托管商品信息
     * @param orderCallback 回调方法
     */
    public void createOrder(final Context context, final String appUserId,
                            final String gameProductId, String projectId,
                            SkuDetails skuDetails,
                            final IGWSdkAPICallback.ISdkOrderCallback orderCallback) {
        HashMap<String, String> params = PayParamsBuilder.buildOrderParams(context, appUserId,
                gameProductId, projectId, skuDetails);
        // create(true) is always passed here, unlike submitAndConsume, which takes its flag from
        // the caller.
        ApiService.getInstance().createOrder(params).compose(new ProgressTransformer(context).create(true)).subscribe(new ApiObserver<String>() {
            @Override
            public void onSuccess(String orderId) {
                SdkLogger.log("CorePlatform---createOrder onSuccess, result is: " + orderId);
                if (orderCallback != null) {
                    orderCallback.onOrderSuccess(orderId);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                SdkLogger.log("CorePlatform---createOrder onFailure: " + errorMsg);
                if (orderCallback != null) {
                    orderCallback.onOrderFailure(errorMsg);
                }
            }
        });
    }

    /**
     * 启动google支付界面
     *
     * @param context          上下文
     * @param productId        商品id
     * @param uid              用户uid
     * @param orderId          提交订单返回的订单号
     * @param iSdkPayCallback  支付回调
     */
    public void startPurchase(Context context, String productId, String uid, String orderId, IGWSdkAPICallback.ISdkPayCallback iSdkPayCallback) {
        // Stored for the purchase flow to fetch later through getPayCallback.
        this.payCallback = iSdkPayCallback;
        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add(productId);

        // 生成支付界面intent
        Intent intent = new Intent(context, GooglePurchaseActivity.class);
        // These extra keys are read by GooglePurchaseActivity; is_purchase true selects the
        // purchase flow, and product_sku is a one-item list.
        intent.putExtra("is_purchase", true);
        intent.putExtra("product_sku", productIdList);
        intent.putExtra("user_id", uid);
        intent.putExtra("order_id", orderId);

        // 启动支付界面
        context.startActivity(intent);
    }

    /**
     * 查询sku信息
     *
     * @param context             上下文
     * @param productIdList       商品sku列表
     * @param iSdkSkuDetailsCallback 回调
     */
    public void querySkuDetails(Context context, ArrayList<String> productIdList, IGWSdkAPICallback.ISdkSkuDetailsCallback iSdkSkuDetailsCallback) {
        // The callback is stored before the null check, so it is kept even when the query fails at
        // once.
        this.skuDetailsCallback = iSdkSkuDetailsCallback;

        // Only null is rejected here; an empty list still goes on to launch the activity.
        if (productIdList == null) {
            iSdkSkuDetailsCallback.onQueryFailure();
            SdkLogger.log("CorePlatform---query productIdList is null or empty");
            return;
        }

        // 生成查询商品界面intent
        Intent intent = new Intent(context, GooglePurchaseActivity.class);
        // is_purchase false selects the query flow, which gets no user or order extras.
        intent.putExtra("is_purchase", false);
        intent.putExtra("product_sku", productIdList);

        // 启动支付界面
        context.startActivity(intent);
    }

    /**
     * 获取applicationId
     *
     * @return applicationId
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * 获取渠道号
     *
     * @return 渠道号
     */
    public int getChannelId() {
        return channelId;
    }

    public IGWSdkAPICallback.ISdkSkuDetailsCallback getSkuDetailsCallback() {
        return skuDetailsCallback;
    }

    public IGWSdkAPICallback.ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public AndroidDeviceInfo getDeviceInfo() {
        // appContext is null until init has run.
        return DeviceInfoUtils.getDeviceInfo(appContext);
    }

    public void clearCallbacks() {
        // Drops both stored callbacks so later getter calls return null.
        payCallback = null;
        skuDetailsCallback = null;
    }

    /**
     * Lets submitAndConsume tell its caller that the server call and any consume attempt have
     * finished.
     */
    public interface DoneCallback {
        /**
         * 结束回调
         */
        void onDone();
    }
}
