/*
 * Manages one AppLovin MAX rewarded ad and reports to SaBillingPlugin when an ad is loaded and
 * when a video has been watched. initAppLovinSa starts the SDK with the token as user identifier
 * after a short UI-thread delay, then creates and loads the ad. The listener callbacks on this
 * instance keep it ready: a hidden ad or a failed display reloads, and a failed load retries with
 * growing delays up to three times before reporting no ad. A completed video sends "1" to the
 * billing end callback.
 */
package com.quavotra.bill;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.joj.quavotra.R;
import com.quavotra.common.Cocos2dxActivityUtil;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.QuavoTraActivity;

public class SaAppLovinPlugin implements MaxRewardedAdListener {
    private final String TAG = "SaAppLovinPlugin";
    private MaxRewardedAd rewardedAd;
    /**
     * Counts load failures in a row; reset to 0 only by a successful load.
     */
    private int retryAttempt;

    public void initAppLovinSa(String token) {
        // SDK setup is posted to the UI thread with a 100 ms delay; mediation provider and user
        // identifier are set before initializeSdk.
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.getInstance(QuavoTraActivity.getContext()).setMediationProvider("max");
                AppLovinSdk.getInstance(QuavoTraActivity.getContext()).setUserIdentifier(token);
                AppLovinSdk.initializeSdk(QuavoTraActivity.getContext(), new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        Log.d(TAG, "onSdkInitialized");
                        createRewardedAdSa();
                    }
                });
            }
        }, 100);
    }

    public void createRewardedAdSa() {
        Log.d(TAG, "createRewardedAdSa");
        // The ad unit id comes from the applovin_id string resource. The listener is set before
        // loadAd so that the first load result reaches this instance.
        rewardedAd = MaxRewardedAd.getInstance(QuavoTraActivity.getContext().getString(R.string.applovin_id), QuavoTraActivity.getContext());
        rewardedAd.setListener(this);

        rewardedAd.loadAd();
    }

    /**
     * Returns false when no ad is ready, without starting a load. Callers get no other signal.
     */
    public boolean onShowAdClickedSa() {
        Log.d(TAG, "onShowAdClickedSa, isReady=" + (rewardedAd != null && rewardedAd.isReady()));
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        }

        return false;
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoCompleted");
        // The Lua reward is sent on video completion, while onUserRewarded only logs.
        QuavoTraActivity.getBillingPluginSa().playBillEndCallbackSa("1");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.d(TAG, "onUserRewarded");
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d(TAG, "onAdLoaded");
        retryAttempt = 0;
        // "appLoving" must match the spelling that SaBillingPlugin.setHasBillSa checks.
        QuavoTraActivity.getBillingPluginSa().setHasBillSa("appLoving", 1);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG, "onAdDisplayed");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG, "onAdHidden");
        // Reloading after close keeps an ad ready for the next show.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG, "onAdClicked");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, "onAdLoadFailed, retryAttempt=" + retryAttempt);
        // Trace: the 1st, 2nd and 3rd failures retry after 2 s, 4 s and 8 s (2^retryAttempt). The
        // 4th reports 0 and stops. retryAttempt then stays 3 until a load succeeds, so any later
        // failure, for example after onAdHidden, reports 0 at once.
        if (retryAttempt >= 3) {
            QuavoTraActivity.getBillingPluginSa().setHasBillSa("appLoving", 0);
            return;
        }
        retryAttempt++;
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        Log.d(TAG, "onAdLoadFailed, delayMillis=" + delayMillis);
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, "onAdDisplayFailed");
        // A failed display also starts a new load so the next show has a fresh ad.
        rewardedAd.loadAd();
    }
}
