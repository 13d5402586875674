/*
 * Wraps the Vungle rewarded-video SDK for one fixed placement. initVunSa starts SDK setup on the
 * UI thread after a short delay. A successful setup stores the given token as an incentivized
 * field and immediately requests an ad. Load results, and an init error, report availability
 * through setHasBillSa, with 1 when an ad loaded and 0 on failure. playVungleSa plays only once
 * the SDK is initialized and the placement can play, and the shared static play callback signals
 * SaBillingPlugin when an ad ends.
 */
package com.quavotra.bill;

import android.util.Log;

import com.joj.quavotra.R;
import com.quavotra.common.Cocos2dxActivityUtil;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.cocos2dx.lua.QuavoTraActivity;

public class SaVunglepubPlugin {
    private static String TAG = "SaVunglepubPlugin";

    /**
     * Placement id used for loading, for the canPlayAd check and for playing, so all three refer
     * to the same ad.
     */
    private static String rewardedVideo = "DEFAULT-0256936";

    public void initVunSa(final String adToken) {
        // Vungle.init is posted to the UI thread 50 ms later rather than running on the caller's
        // thread.
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                Vungle.init(QuavoTraActivity.getContext().getString(R.string.vungle_app_id), QuavoTraActivity.getContext().getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess");
                        // The token goes in as the first incentivized field, with the others
                        // empty, before the first load request from this setup.
                        Vungle.setIncentivizedFields(adToken, "", "", "", "");

                        loadVungleSa();
                    }

                    @Override
                    public void onError(VungleException e) {
                        Log.d(TAG, "onError, msg=" + e.getLocalizedMessage());
                        QuavoTraActivity.getBillingPluginSa().setHasBillSa("vungle", 0);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        Log.d(TAG, "onAutoCacheAdAvailable");
                    }
                });
            }
        }, 50L);
    }

    public void loadVungleSa() {
        // Before init completes this does nothing, and no load is queued to run later.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(rewardedVideo, vungleLoadAdCallback);
        }
    }

    /**
     * Returns true only when playback was started; false covers both an uninitialized SDK and a
     * placement with no playable ad.
     */
    public static boolean playVungleSa() {
        Log.d(TAG, "playVungleSa");

        if (Vungle.isInitialized()) {

            Log.d(TAG, "playVungleSa, init is ok");

            if (Vungle.canPlayAd(rewardedVideo)) {
                Log.d(TAG, "playVungleSa, rewardedVideo is can played");
                AdConfig adConfig = getAdConfigSa();
                Vungle.playAd(rewardedVideo, adConfig, vunglePlayAdCallback);
                return true;
            }
        }
        return false;
    }

    /**
     * A new config is built for each play: muted, with orientation option 2 passed through as is.
     */
    private static AdConfig getAdConfigSa() {
        AdConfig adConfig = new AdConfig();
        adConfig.setAdOrientation(2);
        adConfig.setMuted(true);
        return adConfig;
    }

    private static LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            Log.d(TAG, "LoadAdCallback, onAdLoad, placementId=" + placementId);
            // Availability 1 is reported per successful load of the placement.
            QuavoTraActivity.getBillingPluginSa().setHasBillSa("vungle", 1);
        }

        @Override
        public void onError(String placementId, VungleException e) {
            Log.d(TAG, "LoadAdCallback, onError, placementId=" + placementId + ", msg=" + e.getLocalizedMessage());
            QuavoTraActivity.getBillingPluginSa().setHasBillSa("vungle", 0);
        }
    };

    private static PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementId, boolean completed, boolean clicked) {
            Log.d(TAG, "PlayAdCallback, onAdEnd, 3, completed=" + completed);
        }

        // Only this single-argument overload reports back to SaBillingPlugin, always with "1"; the
        // three-argument overload carrying the completed flag only logs.
        @Override
        public void onAdEnd(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdEnd");
            SaBillingPlugin.playBillEndCallbackSa("1");
        }

        @Override
        public void onAdClick(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdClick");
        }

        @Override
        public void onAdRewarded(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdLeftApplication");
        }

        @Override
        public void creativeId(String creativeId) {
            Log.d(TAG, "PlayAdCallback, creativeId");
        }

        @Override
        public void onAdStart(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdStart");
        }

        @Override
        public void onAdViewed(String placementId) {
            Log.d(TAG, "PlayAdCallback, onAdViewed");
        }

        // Play errors are only logged, so no result reaches SaBillingPlugin on this path.
        @Override
        public void onError(String placementId, VungleException e) {
            Log.d(TAG, "PlayAdCallback, onError");
        }
    };
}
