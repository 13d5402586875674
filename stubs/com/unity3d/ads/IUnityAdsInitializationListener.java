/* Stand-in for Unity Ads' IUnityAdsInitializationListener (not the real library). */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
