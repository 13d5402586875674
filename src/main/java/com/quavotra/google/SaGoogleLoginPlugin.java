/*
 * Runs Google Sign-In for Lua and reports the outcome as a string to one registered Lua callback.
 * onCreate builds the shared sign-in client, asking for an ID token for clientId and for the
 * email. loginGoogleSa either reuses a cached account or launches the sign-in screen with
 * RC_SIGN_IN, and that screen's result is handled in onActivityResultSa. Both paths end in
 * callbackAccountSa, which sends JSON holding idToken and googleId, while errors send the literal
 * string "failed". onCreate must run before loginGoogleSa or signOutGoogleSa, because both use the
 * static client that it sets.
 */
package com.quavotra.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONObject;

public class SaGoogleLoginPlugin {
    private static final String TAG = "SaGoogleLoginPlugin";
    /**
     * Request code that onActivityResultSa matches to recognise the sign-in result; results with
     * any other code are ignored.
     */
    private static final int RC_SIGN_IN = 20230824;
    /**
     * Static and set only by onCreate, so it is shared by the static login and sign-out calls.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * Passed to requestIdToken, so signed-in accounts carry an ID token for this client id.
     */
    private static String clientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Lua function handle that receives login results; -1 means no handle is held.
     */
    private static int loginResultCallbackSa = -1;

    public static void setLoginCallbackSa(int functionId) {
        // The previous handle is released before it is replaced, so at most one Lua reference is
        // held here.
        if (loginResultCallbackSa != -1) {
            Log.d(TAG, "release lua function" + loginResultCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginResultCallbackSa);
            loginResultCallbackSa = -1;
        }
        loginResultCallbackSa = functionId;
    }

    /**
     * Each call builds a new client and replaces the shared one.
     */
    public void onCreate(final Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public static void loginGoogleSa() {
        // A cached account with an id token skips the sign-in screen and is reported to Lua at once.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(QuavoTraActivity.getContext().getApplicationContext());
        // A cached account with no ID token still goes through the sign-in screen, so a non-failed
        // result to Lua normally carries a token.
        if(account==null || account.getIdToken()==null){
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // getContext supplies the QuavoTraActivity that startActivityForResultSa needs. The
            // result comes back under RC_SIGN_IN.
            startActivityForResultSa(QuavoTraActivity.getContext(),signInIntent, RC_SIGN_IN);
        }else {
            callbackAccountSa(account);
        }
    }

    /**
     * resultCode is not checked, so a cancelled sign-in surfaces as an ApiException.
     */
    public void onActivityResultSa(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, msg=" + requestCode);
        switch (requestCode) {
            case RC_SIGN_IN:
                // getResult throws for any error status, so every failure is reduced to the string
                // "failed", and only the log keeps the status code.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    callbackAccountSa(account);
                } catch (ApiException e) {
                    Log.d(TAG, "onActivityResult, failed code=" + e.getStatusCode());
                    callbackLuaSa("failed");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Produces a string such as {"idToken":"t","googleId":"123"}. org.json drops a key whose value
     * is put as null, so a missing value leaves its key out.
     */
    private static void callbackAccountSa(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        String googleId = account.getId();
        Log.d(TAG, "id=" + googleId);
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("idToken", idToken);
            msgObj.put("googleId", googleId);
            callbackLuaSa(msgObj.toString());
        } catch (Exception e) {
            Log.d(TAG, "callbackAccountSa, msg=" + e.getMessage());
            callbackLuaSa("failed");
        }
    }

    /**
     * Uses the same resumed-then-GL-thread hop as the token bridge, without a delay. The Lua
     * handle is read when the inner Runnable runs.
     */
    private static void callbackLuaSa(final String info) {
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "call lua function loginResultCallbackSa" +loginResultCallbackSa);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginResultCallbackSa, info);
                    }
                });
            }
        });
    }

    public static void signOutGoogleSa() {
        // Completion is only logged, and Lua is not told about the sign-out.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(QuavoTraActivity.getContext(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d(TAG, "退出成功");
                    }
                });
    }

    public static void startActivityForResultSa(QuavoTraActivity quavoTraActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/lua/QuavoTraActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent starts nothing, and Lua then receives no callback.
        if (intent == null)
        {
            return;
        }
        quavoTraActivity.startActivityForResult(intent, requestCode);
    }
}
