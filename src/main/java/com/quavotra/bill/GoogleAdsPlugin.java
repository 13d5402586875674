/*
 * Loads and shows one rewarded ad through Google Mobile Ads, keeping it in a static field shared
 * by all instances. initGoogleAds stores the token and starts the SDK on a new thread; when
 * startup finishes, loading is posted to the UI thread. Once an ad loads, the token is set as its
 * server-side verification user id. showGoogleAds shows the cached ad on the UI thread, and
 * dismissing the ad clears the field, so loadGoogleAds must run again before the next show.
 */
package com.quavotra.bill;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.joj.quavotra.R;
import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lua.QuavoTraActivity;

public class GoogleAdsPlugin {
    private final static String TAG = "GoogleAdsPlugin";

    /**
     * null means no ad is loaded yet, the last load failed, or the last ad was dismissed.
     */
    private static RewardedAd rewardedAd;
    /**
     * Stays null until initGoogleAds runs; while it is null, setAdToken adds no verification
     * options.
     */
    private static String adToken = null;

    public void initGoogleAds(String token) {
        GoogleAdsPlugin.adToken = token;
        // MobileAds.initialize runs off the calling thread, but its completion callback moves
        // loading to the UI thread.
        new Thread(() -> {
            MobileAds.initialize(QuavoTraActivity.getContext(), initializationStatus -> {
                Log.d(TAG, "init google ads");
                Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadGoogleAds();
                    }
                });
            });
        }).start();
    }

    public static void loadGoogleAds() {
        // A new request is made only when no ad is cached. While a request is still pending the
        // field is still null, so this check does not block a second call.
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from the string resource reward_ads_id.
            RewardedAd.load(QuavoTraActivity.getContext(), QuavoTraActivity.getContext().getString(R.string.reward_ads_id), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, "onAdFailedToLoad");
                    rewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    Log.d(TAG, "onAdLoaded");
                    rewardedAd = ad;
                    // The token is attached as soon as the ad arrives, so verification carries the
                    // user id whenever this ad is shown.
                    setAdToken();
                }
            });
        }
    }

    private static void setAdToken() {
        if (adToken != null) {
            Log.d(TAG, "setGoogleAds, adToken=" + adToken);
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setUserId(adToken).build();
            rewardedAd.setServerSideVerificationOptions(options);
        }
    }

    private static void setGoogleAds() {
        if (rewardedAd == null) {
            Log.d(TAG, "setGoogleAds, rewardedAd is null");
            return;
        }

    }

    public void showGoogleAds() {
        if (rewardedAd == null) {
            Log.d(TAG, "showGoogleAds, rewardedAd is null");
            return;
        }

        // The callback is set before showing so that dismissal can clear the cached ad.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "onAdDismissedFullScreenContent");
                rewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The ad stays cached after a failed show, so a later showGoogleAds may try it
                // again.
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");
            }
        });

        // Showing runs on the UI thread and reads rewardedAd when it runs. The earned reward is
        // only logged here and is not sent to Lua.
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.show(QuavoTraActivity.getContext(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d(TAG, "onUserEarnedReward, amount=" + rewardItem.getAmount() + ", type=" + rewardItem.getType());
                    }
                });
            }
        });
    }
}
