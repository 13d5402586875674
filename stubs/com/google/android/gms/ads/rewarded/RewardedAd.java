/* Stand-in for Google Mobile Ads' RewardedAd (not the real library): load delivers an ad for the
   given unit id unless the device has no active network; an ad can be shown once. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import standin.StandIns;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final String DOMAIN = "com.google.android.gms.ads";

    /*
     * The real reward (amount and item) is set per ad unit in the AdMob console, which a stand-in
     * cannot see and nothing the app hands in carries. So every unit here grants a fixed
     * 1 x "Reward".
     */
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_TYPE = "Reward";

    private final String adUnitId;
    private ServerSideVerificationOptions options;
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        final LoadAdError error;
        if (adUnitId == null || adUnitId.isEmpty()) {
            error = new LoadAdError(1, "Invalid request: empty ad unit id.", DOMAIN);
        } else if (!StandIns.hasActiveNetwork(context)) {
            error = new LoadAdError(2, "Network error: no active network.", DOMAIN);
        } else {
            error = null;
        }
        final RewardedAd ad = error == null ? new RewardedAd(adUnitId) : null;
        Log.d(TAG, "load, adUnitId=" + adUnitId + ", error=" + error);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    loadCallback.onAdLoaded(ad);
                } else {
                    loadCallback.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    /** The options last set on this ad (null if none), e.g. to check the server-side user id. */
    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    /** Shows the ad: showed, impression, reward, dismissed; a second show fails. */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback callback = contentCallback;
        if (shown) {
            Log.d(TAG, "show, already shown, adUnitId=" + adUnitId);
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(
                                new AdError(1, "The ad has already been shown.", DOMAIN));
                    }
                }
            });
            return;
        }
        shown = true;
        final String userId = options != null ? options.getUserId() : null;
        Log.d(TAG, "show, adUnitId=" + adUnitId + ", userId=" + userId);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new Reward(REWARD_AMOUNT, REWARD_TYPE));
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    private static class Reward implements RewardItem {
        private final int amount;
        private final String type;

        Reward(int amount, String type) {
            this.amount = amount;
            this.type = type;
        }

        @Override
        public int getAmount() {
            return amount;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
