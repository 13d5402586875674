/*
 * Coordinates two rewarded-ad providers for Lua. initBillSa records which providers are enabled
 * and creates and starts them; a disabled provider is marked as settled with no ad. Providers
 * report load results through setHasBillSa. Once both are settled, Lua's has-bill callback gets
 * "1" if either has an ad, else "0". playBillSa tries Vungle first and then AppLovin. Lua
 * callbacks are registered by id, with any earlier one released, and are delivered through
 * runOnResumed and then the GL thread.
 */
package com.quavotra.bill;

import android.util.Log;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SaBillingPlugin {

    private static final String TAG = "SaBillingPlugin";
    private static SaVunglepubPlugin vunPluginSa;
    private static SaAppLovinPlugin appLovinPluginSa;

    /**
     * 1 means the provider is enabled; any other value skips it in initBillSa and playBillSa.
     */
    private static int openVungle;
    private static int openAppLovin;
    private static int hasBillCallbackMethodSa = -1; // cocos callback method id
    private static int playBillEndCallbackMethodSa = -1; // cocos callback method id

    /**
     * Per-provider state: 0 means not yet reported, 1 means disabled or no ad, 2 means an ad is
     * loaded.
     */
    private static int isLoadVun;
    private static int isLoadAppLovin;

    public static void initBillSa(String userId, int isOpenVun, int isOpenApp) {
        openVungle = isOpenVun;
        openAppLovin = isOpenApp;
        Log.d(TAG, "initBillSa, isOpenVun=" + isOpenVun + ", isOpenApp=" + isOpenApp);
        if (openVungle == 1) {
            vunPluginSa = new SaVunglepubPlugin();
            vunPluginSa.initVunSa(userId);
        } else {
            // Marking a disabled provider as 1 keeps the combined callback from waiting on it
            // forever.
            isLoadVun = 1;
        }

        if (openAppLovin == 1) {
            appLovinPluginSa = new SaAppLovinPlugin();
            appLovinPluginSa.initAppLovinSa(userId);
        } else {
            isLoadAppLovin = 1;
        }
    }

    /**
     * If Vungle plays, AppLovin is skipped. The AppLovin result is ignored, so when neither has an
     * ad nothing plays and no callback fires.
     */
    public static void playBillSa() {
        Log.d(TAG, "playBillSa");
        if (openVungle == 1) {
            if (SaVunglepubPlugin.playVungleSa()) {
                Log.d(TAG, "vun is play bill");
                return;
            }
        }

        if (openAppLovin == 1) {
            Log.d(TAG, "appLovin is play bill");
            appLovinPluginSa.onShowAdClickedSa();
        }
    }

    /**
     * The state is static but the method is not, so callers reach it through an instance
     * (SaAppLovinPlugin uses QuavoTraActivity.getBillingPluginSa()). Example: Vungle off (1),
     * AppLovin loads (2), so "1" is sent. Every later report sends again, because both states stay
     * non-zero.
     */
    public void setHasBillSa(String plat, int has) {
        if (plat.equals("vungle")) {
            if (has == 1) {
                isLoadVun = 2;
            } else {
                isLoadVun = 1;
            }
        } else if (plat.equals("appLoving")) {
            if (has == 1) {
                isLoadAppLovin = 2;
            } else {
                isLoadAppLovin = 1;
            }
        }

        if (isLoadVun > 0 && isLoadAppLovin > 0) {
            if (isLoadVun == 2 || isLoadAppLovin == 2) {
                hasBillCallbackSa("1");
            } else {
                hasBillCallbackSa("0");
            }
        }
    }

    /**
     * Replaces any earlier Lua function, releasing its reference first.
     */
    public static void setHasBillCallbackSa(int methodId) {
        if (hasBillCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(hasBillCallbackMethodSa);
            hasBillCallbackMethodSa = -1;
        }
        hasBillCallbackMethodSa = methodId;
    }

    private void hasBillCallbackSa(String status) {
        Log.d(TAG, "hasBillCallbackSa, sta=" + status);
        if (hasBillCallbackMethodSa == -1) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback id is read when this runs, not when the message was queued.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(hasBillCallbackMethodSa, status);
                    }
                });
            }
        };
        Cocos2dxActivityUtil.runOnResumed(run);
    }

    public static void setPlayBillEndCallbackSa(int methodId) {
        if (playBillEndCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(playBillEndCallbackMethodSa);
            playBillEndCallbackMethodSa = -1;
        }
        playBillEndCallbackMethodSa = methodId;
    }

    /**
     * Static, and called by SaAppLovinPlugin with "1" when a rewarded video completes.
     */
    public static void playBillEndCallbackSa(String status) {
        Log.d(TAG, "playBillEndCallbackSa, sta=" + status);
        if (playBillEndCallbackMethodSa == -1) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(playBillEndCallbackMethodSa, status);
                    }
                });
            }
        };
        Cocos2dxActivityUtil.runOnResumed(run);
    }
}
