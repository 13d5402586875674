/* Stand-in for the Facebook SDK's AccessToken (not the real library): the token a login gave,
 * with its user, expiry and graph domain. The current token lives in the app's SharedPreferences,
 * like the real SDK's token cache, so it survives the app until logOut. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_GRAPH_DOMAIN = "graph_domain";

    private final String token;
    private final String userId;
    private final Date expires;
    private final String graphDomain;

    /** The stand-in's own constructor (the real one takes many more arguments). */
    public AccessToken(String token, String userId, Date expires, String graphDomain) {
        this.token = token;
        this.userId = userId;
        this.expires = new Date(expires.getTime());
        this.graphDomain = graphDomain;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    public String getGraphDomain() {
        return graphDomain;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }

    /** The token of the last successful login, or null after logOut / before any login. */
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token,
                prefs.getString(KEY_USER_ID, null),
                new Date(prefs.getLong(KEY_EXPIRES, 0L)),
                prefs.getString(KEY_GRAPH_DOMAIN, null));
    }

    /** Stores (or, with null, clears) the current token. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString(KEY_TOKEN, accessToken.token)
                    .putString(KEY_USER_ID, accessToken.userId)
                    .putLong(KEY_EXPIRES, accessToken.expires.getTime())
                    .putString(KEY_GRAPH_DOMAIN, accessToken.graphDomain);
        }
        editor.commit();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId
                + " expires:" + expires + " graphDomain:" + graphDomain + "}";
    }
}
