/* Stand-in for Google Play Billing's ConsumeResponseListener (not the real library): gets the
   result of consumeAsync together with the token that was handed in. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
