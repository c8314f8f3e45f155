/*
 * Drives one Google Mobile Ads rewarded video for a LayaAir game and reports the result to the
 * game as JSON through LayaPlatformCallback. init must run first: it binds the ad instance to this
 * listener and starts the first load. showAD plays a loaded ad or reports failure at once.
 * isWatchComplete is cleared when an ad opens and set when a reward is granted, so the message
 * sent on close tells whether the reward was earned. Each close or failed load starts a new load,
 * so a later showAD can find an ad ready.
 */
package demo;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import layaair.game.PlatformInterface.LayaPlatformCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobListen implements RewardedVideoAdListener {

    public RewardedVideoAd mRewardedVideoAd;
    private String myAdId="";
    /**
     * The load and close callbacks set isLoeded. isWatchComplete records whether the ad now
     * showing has granted a reward.
     */
    private  boolean isLoeded =false,isWatchComplete=false;
    void init(String AdId,Activity  mActivity){
        myAdId=AdId;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }
    /**
     * Uses the ad unit id saved by init and a default request. The result comes back through
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd(myAdId,new AdRequest.Builder().build());
    }

    public void showAD(){
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }else{
            // When no ad is ready, the game gets {"isWatchComplete":false,"isLoeded":false}
            // straight away instead of any ad callback.
            JSONObject object =new JSONObject();
            try {
                object.put("isWatchComplete",false);
                object.put("isLoeded",false);
                LayaPlatformCallback.GetInstance().LP_SendMessageToPlatformCallback(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onRewardedVideoAdLoaded() {
        isLoeded=true;
        Log.d("Fabric","111111111onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Cleared for each showing so a reward from an earlier ad does not carry over.
        isWatchComplete = false;
        Log.d("Fabric","11111111111onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("Fabric","1111111111onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("Fabric","11111111111onRewardedVideoAdClosed");
        isLoeded=false;
        // Starts the next load before reporting, so an ad can be ready for the following showAD.
        loadRewardedVideoAd();
        // For example, if onRewarded ran during this showing the game gets
        // {"isWatchComplete":true,"isLoeded":true}, and if not, isWatchComplete is false. isLoeded
        // is always sent as true here.
        JSONObject object =new JSONObject();
        try {
            object.put("isWatchComplete",isWatchComplete);
            object.put("isLoeded",true);
            LayaPlatformCallback.GetInstance().LP_SendMessageToPlatformCallback(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // onRewardedVideoAdClosed reads this to tell the game the reward was earned.
        isWatchComplete = true;
        Log.d("Fabric","11111111111111111onRewarded");

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("Fabric","11111111111111onRewardedVideoAdLeftApplication");

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("Fabric","11111111111onRewardedVideoAdFailedToLoad");

        // Tries again straight away. The error code i is not used.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("Fabric","11111111111111onRewardedVideoCompleted");

    }
}
