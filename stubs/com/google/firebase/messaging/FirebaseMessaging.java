/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real library): the
   registration token is made once per install and kept in the app's SharedPreferences. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The install's token (made on first call); a failed task when no application is running. */
    public Task<String> getToken() {
        Context app = currentApplication();
        if (app == null) {
            return Task.forException(new IllegalStateException("no application"));
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Task.forResult(token);
    }

    /**
     * getInstance() gets no Context: the real SDK learns its app through a content provider at
     * start; here it is taken from the hidden ActivityThread.currentApplication() by reflection.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
