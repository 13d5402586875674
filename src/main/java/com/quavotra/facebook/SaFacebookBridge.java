/*
 * Connects Lua script code to the Facebook features run by the object from
 * QuavoTraActivity.getFacebookSa(), in both directions. Lua registers integer function handles
 * through the setters. These are kept in static fields, where -1 means no handle is held. The
 * Lua-facing entry points, such as loginFacebookSa, post the matching plugin call through
 * Cocos2dxActivityUtil with a delay argument of 50. Results come back through the package-private
 * callLua methods, which first wait on runOnResumed and then pass one string to the stored handle
 * through runOnGLThread or runOnGLThreadDelay. releaseFbMethodsSa can clear every handle at once,
 * so the setters must run again before later results can reach a Lua function.
 */
package com.quavotra.facebook;

import android.util.Log;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;

public class SaFacebookBridge {
    public static final String TAG = "FacebookBridge";
    /**
     * Each handle field holds a Lua function reference from Cocos2dxLuaJavaBridge, or -1 when none
     * is held. The queued tasks below read the field when they run, not when they are queued.
     */
    private static int loginResultCallbackSa = -1;
    private static int inviteFriendResultCallbackSa = -1;
    private static int sendInviteResultCallbackSa = -1;
    private static int shareFeedResultCallbackSa = -1;
    private static int getRequestCallbackSa = -1;

    /**
     * Releases the handle already held before storing the new one, so replacing a callback does
     * not leave the old Lua function referenced. Passing -1 releases the old handle and leaves the
     * slot empty.
     */
    public static void setLoginCallbackSa( int loginCallback ) {
        if (loginResultCallbackSa != -1) {
            Log.d(TAG, "release lua function" + loginResultCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginResultCallbackSa);
            loginResultCallbackSa = -1;
        }
        loginResultCallbackSa = loginCallback;
    }

    /**
     * Follows the same release-then-store rule as setLoginCallbackSa, for the handle that
     * callLuaInviteFbFriendsSa calls.
     */
    public static void setInviteFriendCallbackSa( int inviteFriendCallback) {
        if (inviteFriendResultCallbackSa != -1) {
            Log.d(TAG, "release lua function" + inviteFriendResultCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(inviteFriendResultCallbackSa);
            inviteFriendResultCallbackSa = -1;
        }
        inviteFriendResultCallbackSa = inviteFriendCallback;
    }

    /**
     * Follows the same release-then-store rule, for the handle that callLuaInviteFbResultSa calls.
     */
    public static void setSendInviteCallbackSa( int sendInviteCallback) {
        if (sendInviteResultCallbackSa != -1) {
            Log.d(TAG, "release lua function" + sendInviteResultCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(sendInviteResultCallbackSa);
            sendInviteResultCallbackSa = -1;
        }
        sendInviteResultCallbackSa = sendInviteCallback;
    }

    /**
     * Follows the same release-then-store rule, for the handle that receives share dialog
     * outcomes.
     */
    public static void setShareFeedCallbackSa( int shareFeedCallback) {
        if (shareFeedResultCallbackSa != -1) {
            Log.d(TAG, "release lua function" + shareFeedResultCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(shareFeedResultCallbackSa);
            shareFeedResultCallbackSa = -1;
        }
        shareFeedResultCallbackSa = shareFeedCallback;
    }

    /**
     * Follows the same release-then-store rule, for the handle that receives app request lookups.
     */
    public static void setGetRequestCallbackSa( int getRequestCallback) {
        if (getRequestCallbackSa != -1) {
            Log.d(TAG, "release lua function" + getRequestCallbackSa);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getRequestCallbackSa);
            getRequestCallbackSa = -1;
        }
        getRequestCallbackSa = getRequestCallback;
    }

    /**
     * Resets the plugin's retry counter before queueing the login, so each login started from Lua
     * gets the full retry budget of the plugin's fetchUserInfoSa. The login result is not returned
     * here; it arrives later through callLuaFbLoginSa.
     */
    public static void loginFacebookSa() {
        QuavoTraActivity.getFacebookSa().resetLoginCountSa();
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"loginFacebookSa login");
                //Android need run on ui thread
                QuavoTraActivity.getFacebookSa().fbLoginSa();
            }
        },50);
    }

    public static void logoutFacebookSa() {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"logoutFacebookSa logout");
                QuavoTraActivity.getFacebookSa().fbLogoutSa();
            }
        },50);
    }

    /**
     * link and isImage are captured as finals for the posted runnable. The share outcome reaches
     * Lua later through callLuaShareFbFeedSa, not as a return value.
     */
    public static void shareFeedSa(final String link, final boolean isImage) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getFacebookSa().showShareDialog(link,isImage);
            }
        },50);
    }

    /**
     * The lookup result comes back through callLuaGetFbRequestIdSa with isDelay true.
     */
    public static void getRequestIdSa() {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getFacebookSa().getRequestIdSa();
            }
        },50);
    }

    /**
     * No result reaches Lua for a delete, because the plugin only logs the Graph response.
     */
    public static void deleteRequestIdSa( final String requestIds ) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getFacebookSa().deleteRequestIdSa(requestIds);
            }
        },50);
    }

    /**
     * Passes accessToken to the Lua login handle after runOnResumed. With isDelay, the call goes
     * through runOnGLThreadDelay with 50 and is dropped entirely when
     * QuavoTraActivity.getContext() is null. Without isDelay there is no context check, and
     * runOnGLThread is used. The plugin calls this with false and one of these strings: a
     * user-info JSON string, "canceled", "error", "failed" or a Graph error message.
     */
    static void callLuaFbLoginSa( final String accessToken, boolean isDelay ) {
        if ( isDelay ) {
            if ( QuavoTraActivity.getContext() != null ) {
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,"delay, call lua function loginResultCallbackSa" + loginResultCallbackSa);
                                // Because the handle is read here, a handle that was swapped or
                                // released after queueing is the one called, and -1 is passed
                                // through unchanged.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginResultCallbackSa, accessToken);
                            }
                        },50);

                    }
                });
            }
        } else {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG,"call lua function loginResultCallbackSa" + loginResultCallbackSa);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginResultCallbackSa, accessToken);
                        }
                    });

                }
            });
        }
    }

    /**
     * Uses the same two-path delivery as callLuaFbLoginSa, targeting inviteFriendResultCallbackSa.
     * The thread id is logged to show which thread produced the result.
     */
    static void callLuaInviteFbFriendsSa( final String result, boolean isDelay ){
        Log.d(TAG, "callLuaInviteFbFriendsSa" + Thread.currentThread().getId());
        if ( isDelay ) {

            if (QuavoTraActivity.getContext() != null) {
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "delay, call lua function inviteFriendResultCallbackSa"+ inviteFriendResultCallbackSa + " " + result);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inviteFriendResultCallbackSa, result);
                            }
                        }, 50);
                    }
                });
            }
        } else {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call lua function inviteFriendResultCallbackSa"+ inviteFriendResultCallbackSa + " " + result);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inviteFriendResultCallbackSa, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same two-path delivery, targeting sendInviteResultCallbackSa, where isDelay also
     * decides whether the context check applies.
     */
    static void callLuaInviteFbResultSa( final String result, boolean isDelay ) {
        Log.d(TAG, "callLuaInvite");
        if (isDelay) {
            if (QuavoTraActivity.getContext() != null) {
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "delay, call lua function sendInviteResultCallbackSa" + sendInviteResultCallbackSa + " " + result);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sendInviteResultCallbackSa, result);
                            }
                        }, 50);
                    }
                });
            }
        } else {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call lua function sendInviteResultCallbackSa" + sendInviteResultCallbackSa + " " + result);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sendInviteResultCallbackSa, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Receives "success", "canceled" or "error" from the plugin's share dialog callback, each time
     * with isDelay false, so no context check is made before queueing.
     */
    static void callLuaShareFbFeedSa( final String result, boolean isDelay ) {
        Log.d(TAG, "callLuaShareFbFeedSa" + Thread.currentThread().getId());
        if ( isDelay ) {
            if (QuavoTraActivity.getContext() != null) {
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "delay, call lua function shareFeedResultCallbackSa" + shareFeedResultCallbackSa + " " + result);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareFeedResultCallbackSa, result);
                            }
                        }, 50);
                    }
                });
            }
        } else {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call lua function shareFeedResultCallbackSa" + shareFeedResultCallbackSa + " " + result);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareFeedResultCallbackSa, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Receives either "failed" or a JSON string from the plugin's getRequestIdSa, each time with
     * isDelay true. The result is therefore dropped if the activity context is null when it
     * arrives.
     */
    static void callLuaGetFbRequestIdSa( final String result, boolean isDelay ) {
        Log.d(TAG, "callLuaGetFbRequestIdSa"+ Thread.currentThread().getId());
        if ( isDelay ) {
            if (QuavoTraActivity.getContext() != null) {
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "delay, call lua function getRequestCallbackSa" + getRequestCallbackSa + " " + result);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getRequestCallbackSa, result);
                            }
                        }, 50);
                    }
                });
            }
        } else {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call lua function getRequestCallbackSa" + getRequestCallbackSa + " " + result);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getRequestCallbackSa, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * The release is queued through runOnGLThread, so it is ordered with other tasks queued there.
     */
    static void releaseFbMethodsSa() {
        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The login handle alone gates the block: when it is -1, none of the five slots is
                // touched. Otherwise all five are passed to releaseLuaFunction, whatever their
                // values, and then reset to -1.
                if (loginResultCallbackSa != -1) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(loginResultCallbackSa);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(inviteFriendResultCallbackSa);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sendInviteResultCallbackSa);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(shareFeedResultCallbackSa);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getRequestCallbackSa);
                    loginResultCallbackSa = -1;
                    inviteFriendResultCallbackSa = -1;
                    sendInviteResultCallbackSa = -1;
                    shareFeedResultCallbackSa = -1;
                    getRequestCallbackSa = -1;
                }
            }
        });
    }
}
