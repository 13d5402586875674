/* Stand-in for Google Mobile Ads' FullScreenContentCallback (not the real library): events of a
   full-screen ad while it is shown; every method does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
