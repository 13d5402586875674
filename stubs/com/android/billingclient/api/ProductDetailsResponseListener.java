/* Stand-in for Google Play Billing's ProductDetailsResponseListener (not the real library): gets the
   products found by queryProductDetailsAsync (never a null list). */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
