/* Stand-in for AppLovin MAX's MaxRewardedAd (not the real library): one instance per ad unit id;
   loadAd loads unless the device has no active network, showAd plays the loaded ad once. Every
   listener call is posted to the main looper. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

import standin.StandIns;

public class MaxRewardedAd {
    private static final String TAG = "MaxRewardedAd";

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static Context instancesApp;

    private final String adUnitId;
    private final Context appContext;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId, Context appContext) {
        this.adUnitId = adUnitId;
        this.appContext = appContext;
    }

    /** The instance for this ad unit id in this application (made on first use). */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        Context app = context.getApplicationContext();
        if (instancesApp != app) {
            instances.clear();
            instancesApp = app;
        }
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, app);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean online = StandIns.hasActiveNetwork(appContext);
        Log.d(TAG, "loadAd, adUnitId=" + adUnitId + ", online=" + online);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    ready = true;
                    if (listener != null) {
                        listener.onAdLoaded(new Ad(adUnitId));
                    }
                } else if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new Failure("No active network"));
                }
            }
        });
    }

    /** True once a load has reported onAdLoaded, until the ad is shown. */
    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final Ad ad = new Ad(adUnitId);
        if (!ready) {
            Log.d(TAG, "showAd, not ready, adUnitId=" + adUnitId);
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(ad, new Failure("Ad is not ready"));
                    }
                }
            });
            return;
        }
        ready = false;
        Log.d(TAG, "showAd, adUnitId=" + adUnitId);
        // Each show plays straight through in one posted task and always ends in onUserRewarded
        // before onAdHidden, with nothing on screen for the user to close early; the real ad only
        // grants the reward if the user watches it, and hides it without a reward otherwise.
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                    listener.onRewardedVideoStarted(ad);
                    listener.onRewardedVideoCompleted(ad);
                    listener.onUserRewarded(ad, new MaxReward() {
                    });
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    private static class Ad implements MaxAd {
        private final String adUnitId;

        Ad(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public String toString() {
            return "MaxAd{adUnitId=" + adUnitId + "}";
        }
    }

    private static class Failure implements MaxError {
        private final String message;

        Failure(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "MaxError{message=" + message + "}";
        }
    }
}
