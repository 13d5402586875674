/* Stand-in for the Facebook SDK's LoginManager (not the real library): opens a stand-in login
 * screen with startActivityForResult; its answer, handed to CallbackManager.onActivityResult,
 * becomes the current AccessToken and reaches the registered FacebookCallback. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class LoginManager {

    /** Request code of the login screen (CallbackManagerImpl's Login offset). */
    public static final int REQUEST_CODE = 0xface;
    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
    /** Login intent: the requested read permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";
    /** Result: the access token string (required for success). */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stub.extra.ACCESS_TOKEN";
    /** Result: the Facebook user id (required for success). */
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    /** Result: the graph domain, "facebook" or "gaming" (default "facebook"). */
    public static final String EXTRA_GRAPH_DOMAIN = "com.facebook.stub.extra.GRAPH_DOMAIN";
    /** Result: the expiry in ms since the epoch, a long (default 60 days from now). */
    public static final String EXTRA_EXPIRES_MILLIS = "com.facebook.stub.extra.EXPIRES_MILLIS";
    /** Result: an error message; its presence makes the answer an error. */
    public static final String EXTRA_ERROR = "com.facebook.stub.extra.ERROR";

    private static final long DEFAULT_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null
                ? new ArrayList<String>() : new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(int resultCode, Intent data,
            FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (token == null || userId == null) {
            callback.onError(new FacebookException("Login answered without an access token"));
            return;
        }
        String graphDomain = data.getStringExtra(EXTRA_GRAPH_DOMAIN);
        long expires = data.getLongExtra(EXTRA_EXPIRES_MILLIS,
                System.currentTimeMillis() + DEFAULT_LIFETIME_MILLIS);
        AccessToken accessToken = new AccessToken(token, userId, new Date(expires),
                graphDomain == null ? "facebook" : graphDomain);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
