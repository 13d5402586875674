/*
 * Wraps a Play Billing client for one-time in-app products and reports every outcome to Lua
 * through the bridge. The required order is to set up the connection, load product details (which
 * also re-reports any unconsumed purchases), launch a purchase for a loaded id, and then consume
 * by purchase token. Product details are cached in a map that the purchase call depends on, and a
 * shared retry counter limits reconnection after failed setups or disconnects. All results are
 * asynchronous: methods return nothing useful and the billing listeners push strings or JSON to
 * the matching Lua callback.
 */
package com.quavotra.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaGooglePayClient implements PurchasesUpdatedListener,
        BillingClientStateListener,
        ConsumeResponseListener  {
    private final static String TAG = "SaGooglePayClient";
    /**
     * Created anew by each playStoreInitSa call, so every other method relies on that call having
     * run first.
     */
    private BillingClient billingClient;
    /**
     * Counts the reconnection attempts left, shared by failed setup and by disconnects, and is
     * reset to 2 on init and on every successful setup.
     */
    private int retryLimit = 2;
    private boolean isConnected = false;
    /**
     * Stays true from startConnection until the setup or disconnect callback, and stops
     * initConnectSa from starting a second connection meanwhile.
     */
    private boolean isConnecting = false;

    /**
     * Maps product id to details from the last successful queries. It is cleared only on init, and
     * a later query for the same id overwrites the entry.
     */
    private Map<String, ProductDetails> skuDetailMap = new HashMap<>();

    /**
     * Clears the cache and resets retries before building a new client with this object as
     * purchase listener, then connects; pending purchases are enabled on the client.
     */
    public void playStoreInitSa() {
        skuDetailMap.clear();
        retryLimit = 2;
        billingClient = BillingClient.newBuilder(QuavoTraActivity.getContext()).
                setListener(this).
                enablePendingPurchases().
                build();
        initConnectSa();
    }

    /**
     * Receives the outcome of every billing flow launched by makePurchaseSa and turns it into a
     * purchase-complete or failure report for Lua.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            android.util.Log.wtf(TAG, "onPurchasesUpdated, billingResult is null");
            SaGooglePayBridge.callLuaPurchaseCompleteCallbackMethodSa("failed");
            return;
        }
        android.util.Log.d(TAG, "onPurchasesUpdated, code=" + billingResult.getResponseCode()
                + ", msg=" + billingResult.getDebugMessage());

        // ITEM_ALREADY_OWNED is treated like success, so the returned purchases are reported the
        // same way as a fresh payment.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //用户成功支付
            if (list == null || list.size() == 0) {
                android.util.Log.d(TAG, "onPurchasesUpdated is OK, list is null");
                SaGooglePayBridge.callLuaPurchaseCompleteCallbackMethodSa("failed");
                return;
            }
            // Each purchase is passed on separately, and only those in the PURCHASED state produce
            // a callback, so a list holding only pending purchases sends nothing to Lua.
            for (Purchase purchase : list) {
                handleOnePurchasesSa(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //用户取消了支付
            android.util.Log.wtf(TAG, "onPurchasesUpdated, user canceled");
            // Cancellation gets the plain word "canceled" on the purchase callback, not a JSON
            // object.
            SaGooglePayBridge.callLuaPurchaseCompleteCallbackMethodSa("canceled");
        } else {
            //用户付款失败
            android.util.Log.d(TAG, "onQueryPurchasesSa, billingResult");
            // Any other code goes to the failure callback; for example, response code 6 (ERROR)
            // gives {"name":"doPay","code":6}.
            JSONObject result = new JSONObject();
            try {
                result.put("name", "doPay");
                result.put("code", billingResult.getResponseCode());
            } catch (JSONException e) {
            }

            SaGooglePayBridge.callLuaFailedCallbackMethodSa(result.toString());
        }
    }

    /**
     * Does nothing while a connection attempt is already running, and does nothing when the client
     * is already ready, so no setup callback follows in that case.
     */
    private void initConnectSa() {
        if (isConnecting) {
            android.util.Log.d(TAG, "initConnectSa, 正在链接中");
            return;
        }
        // isConnecting is set before startConnection so that a re-entrant call during the attempt
        // returns early.
        if (!billingClient.isReady()) {
            android.util.Log.d(TAG, "BillingClient start connection");
            isConnecting = true;
            billingClient.startConnection(this);
        }
    }

    /**
     * Clears isConnecting first, so a retry made from this method is not blocked by the guard in
     * initConnectSa.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        android.util.Log.d(TAG, "onBillingSetupFinished, code=" + billingResult.getResponseCode()
                + ", msg=" + billingResult.getDebugMessage());

        isConnecting = false;
        // On success the retry budget is refilled, so a later disconnect again gets two
        // reconnection attempts.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isConnected = true;
            retryLimit = 2;
            SaGooglePayBridge.callLuaSetupCompleteCallbackMethodSa(true);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            isConnected = false;
            SaGooglePayBridge.callLuaSetupCompleteCallbackMethodSa(false);
        } else {
            //连接失败
            if (retryLimit > 0) {
                // With the counter at 2, a first failure retries with 1 left and a second with 0
                // left; a third failure reports {"name":"link","code":N}, for at most three setup
                // attempts per budget.
                retryLimit--;
                initConnectSa();
            } else {
                // The failure reported here carries the response code of the last failed setup.
                isConnected = false;
                //重试次数用完，调用lua失败回调
                JSONObject result = new JSONObject();
                try {
                    result.put("name", "link");
                    result.put("code", billingResult.getResponseCode());
                } catch (JSONException e) {
                }

                SaGooglePayBridge.callLuaFailedCallbackMethodSa(result.toString());
            }
        }
    }

    /**
     * Shares the retry counter with setup failures, so mixed failures together use up the same two
     * retries.
     */
    @Override
    public void onBillingServiceDisconnected() {
        android.util.Log.e(TAG, "onBillingServiceDisconnected, 我靠，链接失败了， retryLimit=" + retryLimit);
        isConnecting = false;
        // isConnecting was cleared just above, which lets initConnectSa start a new connection
        // when the client is not ready.
        if (retryLimit > 0) {
            retryLimit--;
            initConnectSa();
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("name", "link");
                result.put("code", 0);
            } catch (JSONException e) { }

            //调用lua link失败的地方
            SaGooglePayBridge.callLuaFailedCallbackMethodSa(result.toString());
        }
    }


    /**
     * Runs two independent async queries, one for the product details and one for purchases still
     * owned, whose answers can reach Lua in either order.
     */
    public void querySkuDetailsSa(final String[] skuArray) {
        android.util.Log.d(TAG, "querySkuDetailsSa, isFeatureSupported=" + billingClient.isFeatureSupported("bbb"));
        onQuerySkuDetailsSa(skuArray);//查询商品信息
        onQueryPurchasesSa();//查询历史未消费的商品
    }

    /**
     * Every id is queried as a one-time in-app product; subscription ids are not requested.
     */
    private void onQuerySkuDetailsSa(String[] skuArray) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String info : skuArray) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(info)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        // Query for inapp products.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // The listener runs on a billing thread, and the cache written there is later read by
        // makePurchaseSa.
        billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                android.util.Log.d(TAG, "queryProductDetailsAsync, 商品获取, code=" + billingResult.getResponseCode()
                                        + ", list.size=" + productDetailsList.size());
                                // A non-OK response is reported as {"name":"skuDetails","code":N}
                                // and leaves the cache unchanged.
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    //商品获取失败的时候的处理
                                    JSONObject result = new JSONObject();
                                    try {
                                        result.put("name", "skuDetails");
                                        result.put("code", billingResult.getResponseCode());
                                    } catch (JSONException e) {
                                    }
                                    SaGooglePayBridge.callLuaFailedCallbackMethodSa(result.toString());
                                    return;
                                }

                                // An OK response with no products still counts as a failure,
                                // reported with the OK code, so Lua gets "skuDetails" with code 0.
                                if (productDetailsList == null || productDetailsList.size() <= 0) {
                                    //商品获取失败的时候的处理
                                    JSONObject result = new JSONObject();
                                    try {
                                        result.put("name", "skuDetails");
                                        result.put("code", billingResult.getResponseCode());
                                    } catch (JSONException e) {
                                    }
                                    SaGooglePayBridge.callLuaFailedCallbackMethodSa(result.toString());
                                    return;
                                }

                                // Builds a JSON array with one object per product, in the order
                                // the library returned them.
                                JSONArray result = new JSONArray();

                                for (ProductDetails productDetails : productDetailsList) {
                                    if (productDetails == null) {
                                        continue;
                                    }
                                    // The cache is filled before the JSON entry is built, so a
                                    // product whose JSON fails to build can still be bought.
                                    skuDetailMap.put(productDetails.getProductId(), productDetails);
                                    android.util.Log.d(TAG, "queryProductDetailsAsync, id=" + productDetails.getProductId()
                                            + ", price=" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()
                                            + ", type=" + productDetails.getProductType()
                                            + ", currency=" + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                    // Each entry holds description, formatted price, sku, title,
                                    // type and currency code, with price and currency taken from
                                    // the one-time purchase offer.
                                    JSONObject info = new JSONObject();
                                    try {
                                        info.put("description", productDetails.getDescription());
                                        info.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        info.put("sku", productDetails.getProductId());
                                        info.put("title", productDetails.getTitle());
                                        info.put("type", productDetails.getProductType());
                                        info.put("currency", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        result.put(info);
                                    } catch (JSONException e) {
                                        android.util.Log.e(TAG, e.getMessage());
                                    }
                                }

                                // Only a non-empty successful response reaches this point, so the
                                // product callback never receives an empty result from this path.
                                String skuArray = result.toString();
                                android.util.Log.d(TAG, "onSkuDetailsResponse, 最新商品信息, skuArray=" + skuArray);
                                SaGooglePayBridge.callLuaLoadProductCompleteCallbackMethodSa(skuArray);
                            }
                        }
                );
    }

    /**
     * Reports purchases the user still owns, so purchases that were never consumed are delivered
     * to Lua again after each product load.
     */
    private void onQueryPurchasesSa() {
        if (!billingClient.isReady()) {
            android.util.Log.e(TAG, "onQueryPurchasesSa, BillingClient is not ready");
        }
        // The query still runs when the client is not ready; the check above only logs.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Non-OK responses are ignored here, with no failure callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            boolean isQuerySuccess = (list != null) & (list.size() > 0);
                            if (isQuerySuccess) {
                                for (Purchase purchase : list) {
                                    handleOnePurchasesSa(purchase);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up cached details for the id and launches the purchase screen; an id that was never
     * loaded returns quietly with no callback at all.
     */
    public void makePurchaseSa(String sku, String orderId, String uid) {
        ProductDetails skuDetail = skuDetailMap.get(sku);
        android.util.Log.d(TAG, "makePurchaseSa, sku=:" + sku + ", details is null=" + (skuDetail != null));
        if (skuDetail == null) {
            return;
        }
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail)
                                .build()
                );

        // The uid goes into the account-id field and the orderId into the profile-id field of the
        // flow, and they come back as "accountId" and "developerPayload" in the purchase JSON.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                // 用户信息 加密
                .setObfuscatedAccountId(uid)
                // Add profile id.
                .setObfuscatedProfileId(orderId)
                .build();
        // The returned result is only logged; the real outcome arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(QuavoTraActivity.getContext(), billingFlowParams);
        android.util.Log.d(TAG, "makePurchaseSa, code=" + result.getResponseCode() + ", msg=" + result.getDebugMessage());
    }

    /**
     * Turns one purchase into JSON for the purchase callback; the purchase is neither consumed nor
     * acknowledged here, which is left to Lua through consumePurchaseSa.
     */
    private void handleOnePurchasesSa(Purchase purchase) {
        android.util.Log.d(TAG, "handleOnePurchasesSa, purchaseState=" + purchase.getPurchaseState());
        android.util.Log.d(TAG, "handleOnePurchasesSa, products=" + purchase.getProducts().toString());

        // Purchases in any other state, such as pending, are skipped without telling Lua.
        if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){
            // 支付成功处理
            JSONObject result=new JSONObject();
            try {
                result.put("purchaseTime", purchase.getPurchaseTime());
                result.put("accountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                result.put("developerPayload", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                result.put("orderId", purchase.getOrderId());
                result.put("originalJson", purchase.getOriginalJson());
                result.put("packageName", purchase.getPackageName());
                result.put("signature", purchase.getSignature());
                // Each product id is written to the same "sku" key, so with several products the
                // JSON keeps the last one.
                for (String sku : purchase.getProducts()) {
                    result.put("sku", sku);
                }
                result.put("token", purchase.getPurchaseToken());
                result.put("purchaseState", purchase.getPurchaseState());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            // 商品购买完成后的处理
            android.util.Log.d(TAG, result.toString());
            SaGooglePayBridge.callLuaPurchaseCompleteCallbackMethodSa(result.toString());
        }
    }

    /**
     * The argument must be the purchase token, the "token" field sent to Lua; the result comes
     * back through onConsumeResponse on this object.
     */
    public void consumePurchaseSa(String purchaseToken) {
        android.util.Log.d(TAG, "consumePurchaseSa, purchaseToken=" + purchaseToken);
        // Consume the purchase async
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Sends a plain text to the consume callback; for example, success gives "success, code=0,
     * purchaseToken=" followed by the token.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        android.util.Log.d(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", purchaseToken=" + purchaseToken);
        // Only OK counts as consumed; any other code gives the "failed" form of the same text, and
        // nothing goes to the failure callback.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 消耗成功的回调
            SaGooglePayBridge.callLuaConsumeCompleteCallbackMethodSa("success, code=" + billingResult.getResponseCode() + ", purchaseToken=" + purchaseToken);
        } else {
            // 消耗失败的回调
            SaGooglePayBridge.callLuaConsumeCompleteCallbackMethodSa("failed, code=" + billingResult.getResponseCode() + ", purchaseToken=" + purchaseToken);
        }
    }
    /**
     * Ends the connection only when the client exists and is ready, so calling it before init or
     * after a lost connection does nothing.
     */
    public void destroySa() {
        android.util.Log.d(TAG, "destroySa");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public void onCreate() {

    }
}
