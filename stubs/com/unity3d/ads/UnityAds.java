/* Stand-in for Unity Ads' UnityAds (not the real library): initialize succeeds for any non-empty
   game id (no network needed); load loads a placement once initialized unless the device has no
   active network; show plays a loaded placement once, to completion. Callbacks are posted to the
   main looper. */
package com.unity3d.ads;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.metadata.PlayerMetaData;

import java.util.HashSet;
import java.util.Set;

import standin.StandIns;

/**
 * Unlike Unity Ads, testMode is only logged and never changes what is served, and every callback
 * is posted to the main looper instead of coming from the SDK's own threads.
 */
public final class UnityAds {
    private static final String TAG = "UnityAds";

    /* Process-wide state, as in the real SDK. It belongs to the application that called
       initialize and is dropped when another application is running (e.g. the next test). */
    private static Context app;
    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }

    /** Debug mode is off unless the app turns it on, which this project never does. */
    public static boolean getDebugMode() {
        return false;
    }

    public static synchronized void initialize(Context context, String gameId, boolean testMode,
                                               final IUnityAdsInitializationListener listener) {
        forgetOtherApp();
        Log.d(TAG, "initialize, gameId=" + gameId + ", testMode=" + testMode);
        if (gameId == null || gameId.isEmpty()) {
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT,
                                "Empty game id");
                    }
                }
            });
            return;
        }
        app = context.getApplicationContext();
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    initialized = true;
                }
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static synchronized void load(final String placementId, final IUnityAdsLoadListener listener) {
        forgetOtherApp();
        final UnityAdsLoadError error;
        final String message;
        if (!initialized) {
            error = UnityAdsLoadError.INITIALIZE_FAILED;
            message = "Unity Ads is not initialized";
        } else if (!StandIns.hasActiveNetwork(app)) {
            error = UnityAdsLoadError.INTERNAL_ERROR;
            message = "No active network";
        } else {
            error = null;
            message = null;
        }
        Log.d(TAG, "load, placementId=" + placementId + ", error=" + error);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onUnityAdsFailedToLoad(placementId, error, message);
                    return;
                }
                synchronized (UnityAds.class) {
                    loadedPlacements.add(placementId);
                }
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * The options argument is ignored, and the ad never reports a click or a skip, whereas Unity
     * Ads can call onUnityAdsShowClick and can end a show with SKIPPED.
     */
    public static synchronized void show(Activity activity, final String placementId,
                                         UnityAdsShowOptions options, final IUnityAdsShowListener listener) {
        forgetOtherApp();
        final UnityAdsShowError error;
        if (!initialized) {
            error = UnityAdsShowError.NOT_INITIALIZED;
        } else if (!loadedPlacements.contains(placementId)) {
            error = UnityAdsShowError.NOT_READY;
        } else {
            error = null;
        }
        if (error != null) {
            Log.d(TAG, "show, placementId=" + placementId + ", error=" + error);
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsShowFailure(placementId, error, "Cannot show: " + error);
                }
            });
            return;
        }
        loadedPlacements.remove(placementId);
        String serverId = app.getSharedPreferences(PlayerMetaData.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PlayerMetaData.KEY_SERVER_ID, null);
        Log.d(TAG, "show, placementId=" + placementId + ", serverId=" + serverId);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }

    private static void forgetOtherApp() {
        Application current = ActivityThread.currentApplication();
        if (app != null && current != null && current != app) {
            app = null;
            initialized = false;
            loadedPlacements.clear();
        }
    }
}
