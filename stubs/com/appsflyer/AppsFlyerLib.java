/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real library): init + start report an organic
   install's conversion data to the listener (first-launch flag kept in SharedPreferences),
   setCustomerUserId stores "AppUserId" in AppsFlyerProperties, logEvent only logs. */
package com.appsflyer;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import standin.StandIns;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final String PREF_LAUNCHED = "launched_before";

    private static AppsFlyerLib instance;

    private final Application app;
    private boolean initialized;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private Context appContext;

    private AppsFlyerLib(Application app) {
        this.app = app;
        this.appContext = app;
    }

    /** One instance per running application (a process on a device, a test under Robolectric). */
    public static synchronized AppsFlyerLib getInstance() {
        Application current = currentApplication();
        if (instance == null || instance.app != current) {
            instance = new AppsFlyerLib(current);
        }
        return instance;
    }

    /** The running Application (framework call, also answered by Robolectric); scopes all SDK state. */
    static Application currentApplication() {
        return ActivityThread.currentApplication();
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init, devKey=" + devKey);
        this.initialized = true;
        this.devKey = devKey;
        this.listener = listener;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return this;
    }

    /** Reports the conversion data (or the failure) to the init listener, posted to the main looper. */
    public void start(Context context) {
        if (!initialized) {
            Log.w(TAG, "start: init was not called, there is no dev key");
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        final AppsFlyerConversionListener l = listener;
        if (TextUtils.isEmpty(devKey)) {
            Log.e(TAG, "start: the dev key is empty");
            if (l != null) {
                StandIns.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onConversionDataFail("AppsFlyer dev key is empty");
                    }
                });
            }
            return;
        }
        if (appContext == null) {
            Log.e(TAG, "start: no context");
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean(PREF_LAUNCHED, false);
        if (firstLaunch) {
            prefs.edit().putBoolean(PREF_LAUNCHED, true).commit();
        }
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.STARTED_DEV_KEY, devKey);
        Log.d(TAG, "start, first launch=" + firstLaunch);

        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", Boolean.valueOf(firstLaunch));
        if (l != null) {
            StandIns.post(new Runnable() {
                @Override
                public void run() {
                    l.onConversionDataSuccess(data);
                }
            });
        }
    }

    /** Kept where AppsFlyerProperties.getInstance().getString("AppUserId") reads it; null clears it. */
    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId: " + id);
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent: " + eventName + " " + eventValues);
    }
}
