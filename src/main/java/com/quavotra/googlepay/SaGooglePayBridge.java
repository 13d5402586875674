/*
 * Connects Lua script code to the Google Play billing wrapper in both directions. Lua registers
 * one callback handle per event through the setters. It starts store work through the static entry
 * points, which run the matching method of the activity's pay object off the calling thread. The
 * pay client reports results back through the package-private callLua methods, and each of them
 * forwards one string to the stored Lua handle. All handles are static, so the last registration
 * wins for the whole process.
 */
package com.quavotra.googlepay;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;

public class SaGooglePayBridge {
    private static final String TAG = "SaGooglePayBridge";
    /**
     * A value of -1 in any of these handle fields means no Lua function is registered; every
     * callLua method checks for it and then drops the result without calling Lua.
     */
    private static int setupCompleteCallbackMethodSa = -1;            //谷歌商店初始化回调
    private static int loadProductCompleteCallbackMethodSa = -1;      //商店商品信息获取回调
    private static int purchaseCompleteCallbackMethodSa = -1;         //商品购买结果信息回调
    private static int deliveryMethodSa = -1;                         //商品购买投递信息回调
    private static int consumeCompleteCallbackMethodSa = -1;          //消耗商品
    private static int callLuaFailedMethodSa = -1;                    //回调lua失败

    /**
     * Any previously held handle is released through the Lua bridge before it is replaced, so
     * registering twice does not keep the old function alive. Passing -1 only clears the slot. For
     * example, calling with 5 and then with -1 releases 5 and leaves the field at -1.
     */
    public static void setCallLuaFailedMethodSa(int scriptFunction) {
        if (callLuaFailedMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callLuaFailedMethodSa);
            callLuaFailedMethodSa = -1;
        }
        // A -1 argument stops here, leaving the field cleared rather than storing -1 as a handle.
        if (scriptFunction != -1) {
            callLuaFailedMethodSa = scriptFunction;
        }
    }

    /**
     * The registered function later receives the text "true" or "false", which is the setup
     * outcome passed to callLuaSetupCompleteCallbackMethodSa.
     */
    public static void setSetupCompleteCallbackSa(int scriptFunction) {
        if (setupCompleteCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(setupCompleteCallbackMethodSa);
            setupCompleteCallbackMethodSa = -1;
        }
        if (scriptFunction != -1) {
            setupCompleteCallbackMethodSa = scriptFunction;
        }
    }

    /**
     * The registered function receives the JSON array text of product details, built once a
     * product query succeeds.
     */
    public static void setLoadProductCompleteCallbackSa(int scriptFunction) {
        if (loadProductCompleteCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loadProductCompleteCallbackMethodSa);
            loadProductCompleteCallbackMethodSa = -1;
        }
        if (scriptFunction != -1) {
            loadProductCompleteCallbackMethodSa = scriptFunction;
        }
    }

    /**
     * The registered function receives either a purchase JSON object or one of the plain words
     * "failed" or "canceled", so Lua has to tell these apart before parsing.
     */
    public static void setPurchaseCompleteCallbackSa(int scriptFunction) {
        if (purchaseCompleteCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(purchaseCompleteCallbackMethodSa);
            purchaseCompleteCallbackMethodSa = -1;
        }
        if (scriptFunction != -1) {
            purchaseCompleteCallbackMethodSa = scriptFunction;
        }
    }

    /**
     * The registered function receives whatever string is passed to callLuaDeliveryMethodSa,
     * following the same release-then-store rule as the other setters.
     */
    public static void setDeliverySa(int scriptFunction) {
        if (deliveryMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(deliveryMethodSa);
            deliveryMethodSa = -1;
        }
        if (scriptFunction != -1) {
            deliveryMethodSa = scriptFunction;
        }
    }

    /**
     * The registered function receives a text starting with "success" or "failed", followed by the
     * response code and the purchase token.
     */
    public static void setConsumeCompleteCallbackSa(int scriptFunction) {
        if (consumeCompleteCallbackMethodSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeCompleteCallbackMethodSa);
            consumeCompleteCallbackMethodSa = -1;
        }
        if (scriptFunction != -1) {
            consumeCompleteCallbackMethodSa = scriptFunction;
        }
    }

    /**
     * Starts billing setup; the outcome arrives later through the setup-complete or failed
     * callback, never as a return value.
     */
    public static void playStoreInitSa() {
        android.util.Log.d(TAG, "playStoreInitSa");
        if (QuavoTraActivity.getGooglePaySa() != null) {
            // The pay object is fetched again inside the runnable rather than captured, so the
            // call uses whatever instance the activity holds when the task runs; 50 is passed as
            // the delay argument.
            Cocos2dxActivityUtil.runOnBGThreadDelay(new Runnable() {
                @Override
                public void run() {
                    QuavoTraActivity.getGooglePaySa().playStoreInitSa();
                }
            }, 50);
        }
    }

    /**
     * Expects product ids joined by commas, and starts both the product-detail query and the
     * pending-purchase query on a background thread.
     */
    public static void loadProductListSa(String sku) {
        android.util.Log.d(TAG, "loadProductListSa, productList:" + sku);
        if (QuavoTraActivity.getGooglePaySa() != null) {
            // The split does no trimming, so "gem_a,gem_b" yields two ids, but "gem_a, gem_b"
            // yields a second id that begins with a space.
            final String[] skus = sku.split(",");
            Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    QuavoTraActivity.getGooglePaySa().querySkuDetailsSa(skus);
                }
            });
        }
    }

    /**
     * Must follow a successful product load, because the client only buys ids whose details it has
     * cached. The uid and orderId travel with the purchase and come back in the purchase JSON.
     */
    public static void makePurchaseSa(String sku, String orderId, String uid) {
        android.util.Log.d(TAG, "makePurchaseSa, sku:" + sku + " , orderId:" + orderId  + "uid:" + uid);
        if (QuavoTraActivity.getGooglePaySa() != null) {
            Cocos2dxActivityUtil.runOnBGThreadDelay(new Runnable() {
                @Override
                public void run() {
                    QuavoTraActivity.getGooglePaySa().makePurchaseSa(sku, orderId, uid);
                }
            }, 50);
        }
    }

    /**
     * The argument is forwarded as the purchase token to consume, so callers should pass the
     * "token" field of the purchase JSON, not a product id.
     */
    public static void consumePurchaseSa(String productId) {
        if (QuavoTraActivity.getGooglePaySa() != null) {
            Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    QuavoTraActivity.getGooglePaySa().consumePurchaseSa(productId);
                }
            });
        }
    }


    /**
     * Reports any error to the single failure handle. The info is JSON text whose "name" tells the
     * source ("link", "skuDetails" or "doPay") and whose "code" is the billing response code.
     */
    static void callLuaFailedCallbackMethodSa(String info) {
        android.util.Log.d(TAG, "callLuaFailedCallbackMethodSa, info="+info);
        if (callLuaFailedMethodSa != -1) {
            // Each callLua method nests the Lua call in runOnResumed and then runOnGLThread, so
            // the script function is invoked from the GL-thread task rather than from the billing
            // thread that produced the result.
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The handle field is read when this inner task runs, not when it was
                            // queued, so a setter call made in between decides which function, if
                            // any, is used.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callLuaFailedMethodSa,info);
                        }
                    });
                }
            });
        }
    }

    /**
     * The boolean is turned into its text form because the Lua bridge call used here passes a
     * single string.
     */
    static void callLuaSetupCompleteCallbackMethodSa(boolean isSupported) {
        android.util.Log.d(TAG, "callLuaSetupCompleteCallbackMethodSa, isSupported="+isSupported);
        if (setupCompleteCallbackMethodSa != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lua sees "true" only when setup returned OK, and "false" when
                            // billing is unavailable; other failures go to the failure callback
                            // instead.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(setupCompleteCallbackMethodSa,String.valueOf(isSupported));
                        }
                    });
                }
            });
        }
    }

    /**
     * The products string is the JSON array assembled in the client from the product-detail
     * response.
     */
    static void callLuaLoadProductCompleteCallbackMethodSa(String products) {
        android.util.Log.d(TAG, "callLuaLoadProductCompleteCallbackMethodSa, products="+products);
        if (loadProductCompleteCallbackMethodSa != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductCompleteCallbackMethodSa,products);
                        }
                    });
                }
            });
        }
    }

    /**
     * The result is reported for a newly completed purchase and also for an earlier unconsumed
     * purchase found during a product load, so Lua can receive the same purchase more than once
     * until it is consumed.
     */
    static void callLuaPurchaseCompleteCallbackMethodSa(String result) {
        android.util.Log.d(TAG, "callLuaPurchaseCompleteCallbackMethodSa, result="+result);
        if (purchaseCompleteCallbackMethodSa != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethodSa,result);
                        }
                    });
                }
            });
        }
    }

    /**
     * The result is forwarded to the delivery handle using the same resumed-then-GL-thread path as
     * the other callbacks.
     */
    static void callLuaDeliveryMethodSa(String result) {
        android.util.Log.d(TAG, "callLuaDeliveryMethodSa, result="+result);
        if (deliveryMethodSa != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(deliveryMethodSa,result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Consume results of both kinds come through here; a failed consume does not use the failure
     * callback.
     */
    static void callLuaConsumeCompleteCallbackMethodSa(String result) {
        android.util.Log.d(TAG, "callLuaConsumeCompleteCallbackMethodSa, result="+result);
        if (consumeCompleteCallbackMethodSa != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethodSa,result);
                        }
                    });
                }
            });
        }
    }

}
