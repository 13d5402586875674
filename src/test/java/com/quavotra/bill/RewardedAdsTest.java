/*
 * Tests the rewarded-ad plug-ins: SaBillingPlugin's Vungle and AppLovin path, and the Google and
 * Unity wrappers on QuavoTraActivity. As these tests use initBillSa, its second argument turns on
 * Vungle and its third turns on AppLovin. The has-bill callback gets "1" once the enabled networks
 * have loaded, and "0" after a load fails.
 */
package com.quavotra.bill;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.lang.reflect.Field;
import java.util.Collections;

import org.cocos2dx.lua.LuaHarness;
import org.cocos2dx.lua.QuavoTraActivity;
import org.junit.Before;
import org.junit.Test;

public class RewardedAdsTest extends LuaHarness {
    @Before
    public void reset() throws Exception {
        // The load and open flags are static, so they are zeroed to keep one test's state from
        // reaching the next.
        for (String f : asList("isLoadVun", "isLoadAppLovin", "openVungle", "openAppLovin")) {
            field(SaBillingPlugin.class, f).set(null, 0);
        }
        field(GoogleAdsPlugin.class, "rewardedAd").set(null, null);
        field(GoogleAdsPlugin.class, "adToken").set(null, null);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void offline() {
        // A null active network makes the SDKs see the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void hasBillHearsOneOnceBothLoaded() {
        SaBillingPlugin.setHasBillCallbackSa(101);
        SaBillingPlugin.initBillSa("u1", 1, 1);
        settle();
        assertEquals(asList("1"), lua(101));
    }

    @Test
    public void hasBillHearsZeroAfterAppLovinRetries() {
        offline();
        SaBillingPlugin.setHasBillCallbackSa(102);
        SaBillingPlugin.initBillSa("u2", 0, 1);
        // loads at 0.1 s, then after 2, 4 and 8 s: the last fails at 14.1 s
        settle(12);
        assertEquals(Collections.emptyList(), lua(102));
        assertEquals(3, logs("MaxRewardedAd", "loadAd"));
        settle(3);
        assertEquals(4, logs("MaxRewardedAd", "loadAd"));
        assertEquals(asList("0"), lua(102));
    }

    @Test
    public void hasBillHearsZeroWhenVungleInitFailsOffline() {
        offline();
        SaBillingPlugin.setHasBillCallbackSa(105);
        SaBillingPlugin.initBillSa("u5", 1, 0);
        settle();
        assertEquals(asList("0"), lua(105));
    }

    @Test
    public void playBillBeforeAppLovinIsReadyPlaysNothing() {
        SaBillingPlugin.setPlayBillEndCallbackSa(106);
        SaBillingPlugin.initBillSa("u6", 0, 1);
        // Called right after init, before settle, so AppLovin has not loaded yet and nothing is
        // shown or reported.
        SaBillingPlugin.playBillSa();
        settle();
        assertEquals(0, logs("MaxRewardedAd", "showAd"));
        assertEquals(Collections.emptyList(), lua(106));
    }

    @Test
    public void playBillPlaysVungleFirst() {
        SaBillingPlugin.setPlayBillEndCallbackSa(103);
        SaBillingPlugin.initBillSa("u3", 1, 1);
        settle();
        SaBillingPlugin.playBillSa();
        settle();
        assertEquals(1, logs("Vungle", "playAd"));
        assertEquals(0, logs("MaxRewardedAd", "showAd"));
        assertEquals(asList("1"), lua(103));
    }

    @Test
    public void playBillPlaysAppLovinWhenVungleOff() {
        SaBillingPlugin.setPlayBillEndCallbackSa(104);
        SaBillingPlugin.initBillSa("u4", 0, 1);
        settle();
        SaBillingPlugin.playBillSa();
        settle();
        assertEquals(1, logs("MaxRewardedAd", "showAd, adUnitId"));
        assertEquals(1, logs("SaAppLovinPlugin", "onRewardedVideoCompleted"));
        assertEquals(asList("1"), lua(104));
    }

    @Test
    public void googleLoadsWithTokenAndShowsReward() throws Exception {
        // A show before init finds no ad and logs nothing.
        QuavoTraActivity.showGoogleAdsSa();
        settle();
        assertEquals(0, logs("RewardedAd", ""));
        QuavoTraActivity.initGoogleAdsSa("tokG");
        Field ad = field(GoogleAdsPlugin.class, "rewardedAd");
        // The Google load finishes off the main thread, so this polls for up to 500 × 10 ms, about
        // 5 s, running posted work each time.
        for (int i = 0; i < 500 && ad.get(null) == null; i++) {
            Thread.sleep(10);
            settle(0);
        }
        assertNotNull(ad.get(null));
        // The init token becomes the ad's server-side verification user id.
        assertEquals("tokG", ((RewardedAd) ad.get(null)).getServerSideVerificationOptions().getUserId());
        QuavoTraActivity.showGoogleAdsSa();
        settle();
        assertEquals(1, logs("GoogleAdsPlugin", "onUserEarnedReward"));
        // A shown ad is used up, so a new load is needed before the second reward.
        GoogleAdsPlugin.loadGoogleAds();
        settle();
        QuavoTraActivity.showGoogleAdsSa();
        settle();
        assertEquals(2, logs("GoogleAdsPlugin", "onUserEarnedReward"));
    }

    @Test
    public void unityShowLoadsThenShowsOneAtATime() {
        QuavoTraActivity.initUnityAdsSa("tokU");
        settle();
        QuavoTraActivity.showUnityAdsSa();
        // Two shows in a row cause one load and one show; the second request does not start
        // another.
        QuavoTraActivity.showUnityAdsSa();
        settle();
        assertEquals(1, logs("UnityAds", "load,"));
        assertEquals(1, logs("UnityAds", "show, placementId=Rewarded_Android, serverId=tokU"));
        assertEquals("tokU", activity.getSharedPreferences(PlayerMetaData.PREFS_NAME, 0).getString(PlayerMetaData.KEY_SERVER_ID, null));
        QuavoTraActivity.showUnityAdsSa();
        settle();
        assertEquals(2, logs("UnityAds", "show, placementId"));
    }
}
