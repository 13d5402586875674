/* Stand-in for Google Play Billing's Purchase (not the real library): one paid purchase made through
   the stand-in store, with an order id and token made from a fresh UUID and an originalJson built
   from its own fields. The signature is empty: the stand-in has no signing key. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final String productType;
    private final String packageName;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String originalJson;

    /** A new PURCHASED purchase of productId, made now. */
    Purchase(String productId, String productType, String packageName,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.productType = productType;
        this.packageName = packageName;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        UUID id = UUID.randomUUID();
        this.purchaseToken = id.toString();
        this.orderId = orderIdFrom(id);
        this.purchaseTime = System.currentTimeMillis();
        this.originalJson = buildJson();
    }

    /** "GPA.dddd-dddd-dddd-ddddd", the digits taken from the UUID. */
    private static String orderIdFrom(UUID id) {
        String d = String.format("%019d", id.getLeastSignificantBits() >>> 1);
        return "GPA." + d.substring(0, 4) + "-" + d.substring(4, 8) + "-" + d.substring(8, 12)
                + "-" + d.substring(12, 17);
    }

    private String buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    String getProductType() {
        return productType;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** Null when the flow was given neither an account id nor a profile id, as in the real library. */
    public AccountIdentifiers getAccountIdentifiers() {
        if (obfuscatedAccountId == null && obfuscatedProfileId == null) {
            return null;
        }
        return new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return "";
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
