/*
 * Wraps Unity Ads rewarded playback. initUnityAds stores the token statically and starts SDK
 * initialization with this object as listener, whose callbacks only log. showUnityAds requests a
 * load of the fixed "Rewarded_Android" unit. A successful load writes the token as the player's
 * server id through PlayerMetaData and then shows the ad at once. isLoading is set when a load
 * starts and cleared on load failure, show failure or show completion.
 */
package com.quavotra.bill;

import android.util.Log;

import com.joj.quavotra.R;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.PlayerMetaData;

import org.cocos2dx.lua.QuavoTraActivity;

/**
 * Only one load-then-show cycle runs at a time, and the isLoading flag guards it.
 */
public class UnityAdsPlugin implements IUnityAdsInitializationListener {
    private static final String TAG = "UnityAdsPlugin";
    /**
     * Static, so the anonymous load listener reads the latest token, and another initUnityAds call
     * replaces it for every instance.
     */
    private static String adToken;
    private String adUnityId = "Rewarded_Android";
    private Boolean isLoading;
    public UnityAdsPlugin() {
        isLoading = false;
    }

    public void initUnityAds(final String adToken) {
        UnityAdsPlugin.adToken = adToken;
        Log.d(TAG, "initUnityAds, isDebugMode=" + UnityAds.getDebugMode());
        // The third argument of initialize is the test-mode flag, here always true.
        UnityAds.initialize(QuavoTraActivity.getContext().getApplicationContext(), QuavoTraActivity.getContext().getString(R.string.unity_ads_id), true, this);
    }

    @Override
    public void onInitializationComplete() {
        Log.d(TAG, "onInitializationComplete");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.d(TAG, "onInitializationFailed");
    }

    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Log.d(TAG, "onUnityAdsAdLoaded, placementId=" + placementId + ", adToken=" + adToken);
            // The metadata is committed before show so the server id is in place for this ad; if
            // initUnityAds never ran, the token is still null here.
            PlayerMetaData playerMetaData = new PlayerMetaData(QuavoTraActivity.getContext());
            playerMetaData.setServerId(adToken);
            playerMetaData.commit();

            // Show is started straight from the load callback, so one showUnityAds call drives
            // both load and show.
            UnityAds.show(QuavoTraActivity.getContext(), adUnityId, new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.d(TAG, "onUnityAdsFailedToLoad, placementId=" + placementId + ", message=" + message);
            isLoading = false;
        }
    };

    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.d(TAG, "onUnityAdsShowFailure, placementId=" + placementId + ", message=" + message);
            isLoading = false;
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.d(TAG, "onUnityAdsShowStart, placementId=" + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.d(TAG, "onUnityAdsShowClick, placementId=" + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.d(TAG, "onUnityAdsShowComplete, placementId=" + placementId);
            isLoading = false;
            // Completed versus skipped only changes the log output, since isLoading is already
            // cleared on both paths.
            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                Log.d(TAG, "onUnityAdsShowComplete, ads show complete");
            }
        }
    };

    /**
     * While a cycle is active, the call returns silently, so repeated calls do not stack loads,
     * and the caller gets no sign the request was dropped.
     */
    public void showUnityAds() {
        if(isLoading) {
            Log.d(TAG, "showUnityAds, isLoading");
            return;
        }
        isLoading = true;
        UnityAds.load(adUnityId, loadListener);
    }
}
