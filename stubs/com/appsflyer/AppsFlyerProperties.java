/* Stand-in for the AppsFlyer SDK's AppsFlyerProperties (not the real library): string properties such
   as the customer user id ("AppUserId"), kept in memory for the running application. */
package com.appsflyer;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    static final String APP_USER_ID = "AppUserId";
    /** The dev key, set once start succeeded; LinkGenerator checks it. */
    static final String STARTED_DEV_KEY = "AppsFlyerKey";

    private static AppsFlyerProperties instance;

    private final Application app;
    private final Map<String, String> values = new HashMap<String, String>();

    private AppsFlyerProperties(Application app) {
        this.app = app;
    }

    /** One instance per running application, like the real SDK's per-process singleton. */
    public static synchronized AppsFlyerProperties getInstance() {
        Application current = AppsFlyerLib.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new AppsFlyerProperties(current);
        }
        return instance;
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }

    /** Stores a value; null removes the key. */
    synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
