/*
 * Carries FCM registration tokens from Java to Lua. Lua registers a callback handle with
 * setGcmTokenCallbackSa, and startRegisterServiceSa asks the activity's plugin to fetch a token on
 * a background thread. callGcmTokenResultSa sends each token, whether fetched or refreshed, as
 * JSON to that handle. gcmTokenCallbackSa is the only shared state, and it is read when the
 * delivery runs rather than when it is queued.
 */
package com.quavotra.gcm;

import android.util.Log;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SaGcmBridge {
    private static final String TAG = "SaGcmBridge";
    /**
     * Lua function handle that receives token results; -1 means no handle is held.
     */
    private static int gcmTokenCallbackSa = -1;

    public static void setGcmTokenCallbackSa(int functionId) {
        // The previous handle is released before it is replaced, so at most one Lua reference is
        // held here.
        if (gcmTokenCallbackSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(gcmTokenCallbackSa);
            gcmTokenCallbackSa = -1;
        }

        gcmTokenCallbackSa = functionId;
    }

    public static void startRegisterServiceSa() {
        Log.d(TAG, "startRegisterServiceSa");
        // The token request starts off the caller's thread.
        Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getGcmPluginSa().startRegisterServiceSa();
            }
        });
    }

    public static void callGcmTokenResultSa(final boolean success, final String token) {
        // Delivery waits for the activity to be resumed, then runs 50 ms later on the GL thread,
        // sending a payload such as {"success":true,"token":"abc"}.
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("success", success);
                            jsonObj.put("token", token);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gcmTokenCallbackSa, jsonObj.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }, 50L);
            }
        });
    }
}
