/* Stand-in for Google Mobile Ads' RewardItem (not the real library): what the user earned. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
