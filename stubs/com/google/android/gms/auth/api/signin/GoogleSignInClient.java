/* Stand-in for Google Play services' GoogleSignInClient (not the real library): hands out the
   sign-in screen's intent and signs out by forgetting the kept account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context appContext;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.appContext = activity.getApplicationContext();
    }

    /** Intent for the sign-in screen: action GoogleSignIn.ACTION_SIGN_IN in com.google.android.gms. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(GoogleSignIn.GMS_PACKAGE);
        return intent;
    }

    /** Forgets the last signed-in account; the returned task is already complete. */
    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount(appContext);
        return Task.forResult(null);
    }
}
