/* Stand-in for Google Play Billing's BillingClientStateListener (not the real library): told how a
   BillingClient.startConnection ended, or that the billing service went away. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
