/* Stand-in for the Facebook SDK's GraphRequest (not the real library): answers "me",
 * "me/apprequests" and deletes of app requests from the stand-in's own state (the current
 * AccessToken and AppRequests). executeAsync posts the answer to the main looper. */
package com.facebook;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandIns;

/**
 * Answers each request from local state with no network call, unlike the SDK, which sends it to
 * the Graph API: only GET of "me" or the user's id, GET of the user's apprequests and DELETE of a
 * stored app request succeed, and every other path gets a 400 error.
 */
public final class GraphRequest {

    private static final String TAG = "FbGraphStub";
    private static final String GET = "GET";
    private static final String DELETE = "DELETE";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final String method;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, String method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id,
            Callback callback) {
        return new GraphRequest(accessToken, id, DELETE, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback == null) {
                    return;
                }
                JSONObject object = null;
                if (response.getError() == null) {
                    try {
                        object = new JSONObject(response.getRawResponse());
                    } catch (JSONException e) {
                        object = null;
                    }
                }
                callback.onCompleted(object, response);
            }
        });
    }

    /** The request is answered later, on the main looper, from the state at that time. */
    public GraphRequestAsyncTask executeAsync() {
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                Log.d(TAG, method + " " + graphPath + " -> " + response.getRawResponse());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
        return new GraphRequestAsyncTask();
    }

    private GraphResponse answer() {
        GraphResponse tokenError = checkToken();
        if (tokenError != null) {
            return tokenError;
        }
        String userId = accessToken.getUserId();
        try {
            if (GET.equals(method) && ("me".equals(graphPath) || userId.equals(graphPath))) {
                return ok(new JSONObject().put("id", userId));
            }
            if (GET.equals(method) && ("me/apprequests".equals(graphPath)
                    || (userId + "/apprequests").equals(graphPath))) {
                return ok(new JSONObject().put("data", AppRequests.listFor(userId)));
            }
            if (DELETE.equals(method) && graphPath != null && AppRequests.remove(userId, graphPath)) {
                return ok(new JSONObject().put("success", true));
            }
        } catch (JSONException e) {
            return error(500, 1, "GraphMethodException", "An unknown error occurred");
        }
        return error(400, 100, "GraphMethodException", "Unsupported " + method.toLowerCase()
                + " request. Object with ID '" + graphPath + "' does not exist, cannot be loaded"
                + " due to missing permissions, or does not support this operation.");
    }

    /** A token must be given, be the current one and not be expired. */
    private GraphResponse checkToken() {
        if (accessToken == null) {
            return error(400, 104, "OAuthException",
                    "An access token is required to request this resource.");
        }
        // A valid token that is not the current one is refused here, while the Graph API checks
        // the token itself and not which token the app holds as current.
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || !current.getToken().equals(accessToken.getToken())) {
            return error(400, 190, "OAuthException", "Invalid OAuth access token.");
        }
        if (accessToken.isExpired()) {
            return error(400, 190, "OAuthException", "Error validating access token: Session has"
                    + " expired on " + accessToken.getExpires() + ".");
        }
        return null;
    }

    private GraphResponse ok(JSONObject body) {
        return new GraphResponse(graphPath, 200, body.toString(), null);
    }

    private GraphResponse error(int status, int code, String type, String message) {
        String body;
        try {
            body = new JSONObject().put("error", new JSONObject()
                    .put("message", message).put("type", type).put("code", code)).toString();
        } catch (JSONException e) {
            body = null;
        }
        return new GraphResponse(graphPath, status, body,
                new FacebookRequestError(status, code, type, message));
    }
}
