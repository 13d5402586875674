/*
 * Carries AppsFlyer attribution results, user-id notices and invite links from Java to Lua
 * callbacks in a Cocos2d-x game, and logs named AppsFlyer events. The last attribution status,
 * media source and agency are kept in static fields. Both setAfDataSa and setAfCallbackSa end by
 * calling callAfResultSa, which sends only once a callback is registered and the status is
 * non-empty, so these two calls may come in either order. Each Lua delivery is passed through
 * Cocos2dxActivityUtil.runOnResumed and then posted to the GL thread. A small boolean store is
 * also offered, backed by SharedPreferences.
 */
package com.quavotra.aflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.quavotra.common.Cocos2dxActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SaAppFlyersPlugin {
    /**
     * Name of the SharedPreferences file read and written by getBoolForKey and setBoolForKey.
     */
    public final static String STORE_NAME_SA = "STORE_NAME_SA";
    private static final String TAG = "SaAppFlyersPlugin";

    /**
     * Stays 0 until getAFStatusSa first runs, which sets it to 1; getIsAfSa returns it.
     */
    public static int isAfSa = 0;
    /**
     * -1 means no Lua function is registered, and every sender then returns without doing
     * anything.
     */
    private static int afCallbackSa = -1; // cocos callback method id
    /**
     * An empty status means no attribution result has arrived yet, so callAfResultSa holds back.
     */
    private static String af_status = "";
    private static String media_source = "";
    private static String af_agency = "";
    /**
     * Set only by setAFStatusSa and returned together by getAFStatusSa.
     */
    public static String af_pid = "";
    public static String af_uid = "";

    /**
     * The old Lua reference is released before it is replaced, so the bridge does not keep a stale
     * function. Delivery is then tried at once, so data stored earlier still reaches the new
     * callback.
     */
    public static void setAfCallbackSa(int methodId) {
        if (afCallbackSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(afCallbackSa);
            afCallbackSa = -1;
        }
        afCallbackSa = methodId;
        Log.d(TAG, "setAfCallbackSa, methodId=" + afCallbackSa);
        callAfResultSa();
    }

    /**
     * isFirst is parsed only for the log line and is not stored.
     */
    public static void setAfDataSa(String af_status, String media_source, String af_agency, String isFirst) {
        SaAppFlyersPlugin.af_status = af_status;
        SaAppFlyersPlugin.media_source = media_source;
        SaAppFlyersPlugin.af_agency = af_agency;
        Log.d(TAG, "setAfDataSa, status=" + af_status + ", media=" + media_source + ", agency=" + af_agency + ", isFirst=" + Boolean.parseBoolean(isFirst));
        callAfResultSa();
    }

    /**
     * For example, status "Non-organic" with a null agency sends
     * {"af_cmd":"af_source","af_status":"Non-organic","media_source":"...","af_agency":""}.
     */
    private static void callAfResultSa() {
        Log.d(TAG, "callAfResultSa, methodId=" + afCallbackSa + ", status = " + SaAppFlyersPlugin.af_status + ", media = " + media_source + ", af_agency=" + af_agency);
        if (afCallbackSa == -1) {
            return;
        }
        if (af_status == null || "".equals(af_status))
            return;
        // Nulls become empty strings, so the Lua side always gets all four keys as strings.
        if (media_source == null)
            media_source = "";
        if (af_agency == null)
            af_agency = "";

        JSONObject json = new JSONObject();
        try {
            json.put("af_cmd", "af_source");
            json.put("af_status", af_status);
            json.put("media_source", media_source);
            json.put("af_agency", af_agency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is built now, but afCallbackSa is read only when the GL runnable runs, so a
        // callback set in between receives this message.
        final String objStr = json.toString();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(afCallbackSa, objStr);
                    }
                });
            }
        };
        Cocos2dxActivityUtil.runOnResumed(run);
    }

    /**
     * The id is set only when AppsFlyer has no "AppUserId" yet. If one already exists, it is kept
     * and Lua just gets an af_uid notice.
     */
    public static void setAfUserIdSa(String id) {
        String uid = AppsFlyerProperties.getInstance().getString("AppUserId");
        Log.d(TAG, "setAfUserIdSa, uid:" + uid + ", id=" + id);
        if (TextUtils.isEmpty(uid)) {
            AppsFlyerLib.getInstance().setCustomerUserId(id);
        } else {
            reportUidAfResultSa();
        }
    }

    /**
     * The notice holds only {"af_cmd":"af_uid"} and carries no id value.
     */
    private static void reportUidAfResultSa() {
        if (afCallbackSa == -1) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("af_cmd", "af_uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String objStr = json.toString();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(afCallbackSa, objStr);
                    }
                });
            }
        };
        Cocos2dxActivityUtil.runOnResumed(run);
    }

    /**
     * The event name also serves as the single key in its value map, for example "level_up" is
     * logged with {"level_up":1}.
     */
    public static void reportAfSa(String name) {
        Log.d(TAG, "reportAfSa, name=" + name);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(name, 1);
        AppsFlyerLib.getInstance().logEvent(QuavoTraActivity.getContext(), name, eventValue);
    }

    /**
     * Same as the one-argument form, but the value is the given number instead of 1.
     */
    public static void reportAfSa(String name, float num) {
        Log.d(TAG, "reportAfSa, name=" + name + ", num=" + num);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(name, num);
        AppsFlyerLib.getInstance().logEvent(QuavoTraActivity.getContext(), name, eventValue);
    }

    /**
     * methodId is a one-shot Lua function. On success it gets the generated link, and on error it
     * gets the literal string "failed", so Lua must test for that value.
     */
    public static void createAFInviteUrlSa(String channel, String uid,final int methodId) {
        Log.d("createAFInviteUrlSa"+ channel + "uid:" , uid);
        // The application context is used so the link request does not hold the activity.
        Context context = QuavoTraActivity.getContext().getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
        linkGenerator.setChannel(channel);
        linkGenerator.setReferrerUID(uid);
        linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(final String s) {
                Log.d("Invite Link", s);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(methodId, s);
                            }
                        });
                    }
                };
                Cocos2dxActivityUtil.runOnResumed(run);
            }

            @Override
            public void onResponseError(String error) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(methodId, "failed");
                            }
                        });
                    }
                };
                Cocos2dxActivityUtil.runOnResumed(run);
            }
        });
    }

    /**
     * This only stores the values; no Lua callback fires.
     */
    public static void setAFStatusSa(String uid, String pid) {
        Log.d("setAFStatusSa.uid"+ uid + "pid:" , pid);
        af_uid = uid;
        af_pid  = pid;
    }

    /**
     * This sends the plain string "success" to the same callback that gets the JSON payloads, so
     * the Lua handler must accept both forms.
     */
    public static void sendAfSa(){
        if (afCallbackSa == -1) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(afCallbackSa, "success");
                    }
                });
            }
        };
        Cocos2dxActivityUtil.runOnResumed(run);
    }

    /**
     * Reading also has a side effect: isAfSa becomes 1. The result is {"af_uid":...,"af_pid":...},
     * with empty strings if setAFStatusSa was never called.
     */
    public static String getAFStatusSa(){
        Log.e(TAG, "getAFStatusSa.af_pid"+ af_pid + "af_uid:" + af_uid + "isAfSa:" + isAfSa);
        isAfSa = 1;
        JSONObject json = new JSONObject();
        try {
            json.put("af_uid", af_uid);
            json.put("af_pid", af_pid);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    /**
     * Returns defaultValue when the key has never been written.
     */
    public static boolean getBoolForKey(String key, boolean defaultValue){
        Context context = QuavoTraActivity.getContext().getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(STORE_NAME_SA, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value){
        Context context = QuavoTraActivity.getContext().getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(STORE_NAME_SA, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        // commit writes synchronously before returning, unlike apply.
        ed.commit();
    }

    public static int getIsAfSa(){
        return isAfSa;
    }
}
