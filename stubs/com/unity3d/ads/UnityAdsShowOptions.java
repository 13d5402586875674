/* Stand-in for Unity Ads' UnityAdsShowOptions (not the real library): no options are used. */
package com.unity3d.ads;

public class UnityAdsShowOptions {
    public UnityAdsShowOptions() {
    }
}
