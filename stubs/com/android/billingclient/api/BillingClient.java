/* Stand-in for Google Play Billing's BillingClient (not the real library): talks to the stand-in
   store (TestStore). Every answer the real service gives later is posted to the main looper.
   Without a test's TestStore.payNextPurchase() a purchase flow ends USER_CANCELED. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    /**
     * Only some of the real response codes are declared here, and the values shown match the
     * library's.
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;
    private volatile BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        if (!TestStore.isServiceAvailable()) {
            state = DISCONNECTED;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingServiceDisconnected();
                }
            });
            return;
        }
        if (state != CONNECTED) {
            state = CONNECTING;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == DISCONNECTED) {
                    return; // ended or dropped before the service answered
                }
                if (!TestStore.isServiceAvailable()) {
                    state = DISCONNECTED;
                    listener.onBillingServiceDisconnected();
                    return;
                }
                state = CONNECTED;
                TestStore.connected(BillingClient.this);
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        // The real client becomes closed after endConnection and cannot be connected again. Here
        // the state only returns to DISCONNECTED, so a later startConnection connects once more.
        state = DISCONNECTED;
        TestStore.disconnected(this);
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return notReady();
        }
        // When ready, every feature name gets FEATURE_NOT_SUPPORTED here, unlike the real client,
        // which answers OK for supported features.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED,
                "Feature " + feature + " is not supported.");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final BillingResult result;
        final List<ProductDetails> found;
        if (!isReady()) {
            result = notReady();
            found = new ArrayList<>();
        } else {
            result = result(BillingResponseCode.OK, "");
            found = TestStore.findProducts(params.getProductList());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> found;
        if (!isReady()) {
            result = notReady();
            found = new ArrayList<>();
        } else {
            result = result(BillingResponseCode.OK, "");
            found = TestStore.ownedOfType(params.getProductType());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    /**
     * Returns OK once the flow is shown; its end reaches the PurchasesUpdatedListener (posted):
     * ITEM_ALREADY_OWNED if the product is owned and not consumed, a PURCHASED purchase if a test
     * asked for the next one to be paid, else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notReady();
        }
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        final BillingResult end;
        final List<Purchase> purchases;
        if (TestStore.owns(product.getProductId())) {
            end = result(BillingResponseCode.ITEM_ALREADY_OWNED,
                    "Item " + product.getProductId() + " is already owned.");
            purchases = null;
        } else if (TestStore.takePaid()) {
            Purchase purchase = new Purchase(product.getProductId(), product.getProductType(),
                    context.getPackageName(), params.getObfuscatedAccountId(),
                    params.getObfuscatedProfileId());
            TestStore.addOwned(purchase);
            end = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        } else {
            end = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            purchases = null;
        }
        Log.d(TAG, "billing flow for " + product.getProductId() + " ends with " + end.getResponseCode());
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(end, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult result;
        if (!isReady()) {
            result = notReady();
        } else if (TestStore.consume(token)) {
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase " + token + " is not owned.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    /** Called by TestStore when the service goes away under a connected client. */
    void serviceDropped() {
        state = DISCONNECTED;
        final BillingClientStateListener listener = stateListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingServiceDisconnected();
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here, unlike the real builder, which refuses to build without a purchases
         * listener or without pending purchases enabled, so enablePendingPurchases above is a
         * no-op.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
