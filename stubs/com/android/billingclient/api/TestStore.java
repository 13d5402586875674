/* Stand-in for the device's Play Store as seen by Google Play Billing (not part of the real
   library): the products it sells, the purchases the user owns and whether its billing service is
   up. One store is shared by every BillingClient of the app. Only tests call the public methods;
   its state is static, so call reset() between tests. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class TestStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Owned, unconsumed purchases by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<BillingClient> connected =
            Collections.newSetFromMap(new WeakHashMap<BillingClient, Boolean>());
    private static boolean payNext = false;
    private static boolean serviceAvailable = true;

    private TestStore() {
    }

    /** Puts a one-time (INAPP) product on sale, replacing one with the same id. */
    public static synchronized void addProduct(String productId, String title, String description,
                                               String formattedPrice, String currencyCode) {
        products.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP,
                title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, currencyCode)));
    }

    /** The next purchase flow is paid instead of cancelled (used up by that one flow). */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /**
     * false: the billing service goes away. Connected clients become not ready and their state
     * listener gets onBillingServiceDisconnected (posted); startConnection then fails the same way
     * until true is set again.
     */
    public static void setServiceAvailable(boolean available) {
        List<BillingClient> dropped = new ArrayList<>();
        synchronized (TestStore.class) {
            serviceAvailable = available;
            if (!available) {
                dropped.addAll(connected);
                connected.clear();
            }
        }
        for (BillingClient client : dropped) {
            client.serviceDropped();
        }
    }

    /** Back to an empty store: no products, nothing owned, not paid, service available. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        connected.clear();
        payNext = false;
        serviceAvailable = true;
    }

    // ---- for BillingClient ----

    static synchronized boolean isServiceAvailable() {
        return serviceAvailable;
    }

    static synchronized void connected(BillingClient client) {
        connected.add(client);
    }

    static synchronized void disconnected(BillingClient client) {
        connected.remove(client);
    }

    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> asked) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : asked) {
            ProductDetails details = products.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())
                    && !found.contains(details)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /** True once if a test asked for the next purchase to be paid. */
    static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    static synchronized void addOwned(Purchase purchase) {
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.getProductType().equals(productType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    /** Consumes an owned purchase; false if the token is not owned. */
    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
