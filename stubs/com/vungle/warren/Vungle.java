/* Stand-in for Vungle's Vungle class (not the real library): init fails while the device has no
   active network (the SDK fetches its configuration then); loadAd loads a placement unless the SDK
   is not initialized or the device has no active network; a loaded placement can be played once.
   Callbacks are posted to the main looper. */
package com.vungle.warren;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

import standin.StandIns;

public final class Vungle {
    private static final String TAG = "Vungle";

    /* Process-wide state, as in the real SDK. It belongs to the application that called init and
       is dropped when another application is running (e.g. the next Robolectric test). */
    private static Context app;
    private static boolean initialized;
    private static String incentivizedUserId;
    private static final Set<String> loadedPlacements = new HashSet<>();

    private Vungle() {
    }

    public static synchronized void init(String appId, Context context, final InitCallback callback) {
        forgetOtherApp();
        final String problem;
        if (appId == null || appId.isEmpty()) {
            problem = "Invalid app id";
        } else if (!StandIns.hasActiveNetwork(context)) {
            problem = "No active network";
        } else {
            problem = null;
        }
        if (problem != null) {
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new VungleException(problem));
                }
            });
            return;
        }
        app = context.getApplicationContext();
        Log.d(TAG, "init, appId=" + appId);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Vungle.class) {
                    initialized = true;
                }
                callback.onSuccess();
            }
        });
    }

    public static synchronized boolean isInitialized() {
        forgetOtherApp();
        return initialized;
    }

    /** Only the user id matters to the stand-in; it goes with the reward of later plays. */
    public static synchronized void setIncentivizedFields(String userId, String title, String body,
                                                          String keepWatching, String close) {
        forgetOtherApp();
        incentivizedUserId = userId;
        Log.d(TAG, "setIncentivizedFields, userId=" + userId);
    }

    public static synchronized void loadAd(final String placementId, final LoadAdCallback callback) {
        forgetOtherApp();
        final String problem;
        if (!initialized) {
            problem = "Vungle is not initialized";
        } else if (!StandIns.hasActiveNetwork(app)) {
            problem = "No active network";
        } else {
            problem = null;
        }
        Log.d(TAG, "loadAd, placementId=" + placementId + ", problem=" + problem);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (problem != null) {
                    callback.onError(placementId, new VungleException(problem));
                    return;
                }
                synchronized (Vungle.class) {
                    loadedPlacements.add(placementId);
                }
                callback.onAdLoad(placementId);
            }
        });
    }

    /** True when the placement has a loaded ad that has not been played yet. */
    public static synchronized boolean canPlayAd(String placementId) {
        forgetOtherApp();
        return initialized && loadedPlacements.contains(placementId);
    }

    public static synchronized void playAd(final String placementId, AdConfig config,
                                           final PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException("No ad loaded for " + placementId));
                }
            });
            return;
        }
        loadedPlacements.remove(placementId);
        Log.d(TAG, "playAd, placementId=" + placementId + ", " + config
                + ", userId=" + incentivizedUserId);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId, true, false);
                callback.onAdEnd(placementId);
            }
        });
    }

    private static void forgetOtherApp() {
        Application current = ActivityThread.currentApplication();
        if (app != null && current != null && current != app) {
            app = null;
            initialized = false;
            incentivizedUserId = null;
            loadedPlacements.clear();
        }
    }
}
