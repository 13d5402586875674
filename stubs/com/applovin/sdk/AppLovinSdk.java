/* Stand-in for AppLovin's AppLovinSdk (not the real library): one instance per application that
   keeps the mediation provider and user identifier; initializeSdk always reports done (no network
   needed), later on the main looper. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

import standin.StandIns;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;

    private final Context appContext;
    private String mediationProvider;
    private String userIdentifier;

    private AppLovinSdk(Context appContext) {
        this.appContext = appContext;
    }

    /** The application's instance (a new application, e.g. in the next test, gets a new one). */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        Log.d(TAG, "initializeSdk, mediationProvider=" + sdk.mediationProvider
                + ", userIdentifier=" + sdk.userIdentifier);
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                    });
                }
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
