/* Stand-in for Google Play services' GoogleSignIn (not the real library): reads the sign-in
   screen's answer (an Intent with the extras below) and keeps the last signed-in account in
   SharedPreferences. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Action of the intent that getSignInIntent() hands out. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the sign-in screen's answer: the account id (String). */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.extra.ACCOUNT_ID";
    /** Extra of the sign-in screen's answer: the id token (String, may be absent). */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";

    static final String GMS_PACKAGE = "com.google.android.gms";
    /** Status code of a sign-in the user left without choosing an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String TAG = "GoogleSignIn";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account kept by the last successful sign-in, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString(KEY_ID_TOKEN, null));
    }

    /**
     * The account in the sign-in screen's answer, kept as the last signed-in one; a failed task
     * with ApiException 12501 when the answer is null or carries no account id.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (TextUtils.isEmpty(id)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        Context app = currentApplication();
        if (app != null) {
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_ID, account.getId())
                    .putString(KEY_ID_TOKEN, account.getIdToken())
                    .apply();
        } else {
            Log.w(TAG, "no application, account not kept");
        }
        return Task.forResult(account);
    }

    static void forgetAccount(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * getSignedInAccountFromIntent gets no Context, so the app is found through the hidden
     * ActivityThread.currentApplication() (by reflection), as the real SDK knows its app from start.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "currentApplication failed", e);
            return null;
        }
    }
}
