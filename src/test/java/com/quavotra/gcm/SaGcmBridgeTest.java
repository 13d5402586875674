/*
 * Checks that the push bridge reports the messaging token to a Lua callback as JSON, both after
 * registration and when the messaging service gets a new token. It also checks that Lua gets
 * nothing when Play services are absent. Each test registers its callback id first, then settles
 * the loopers and reads that id's values from the bridge log.
 */
package com.quavotra.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quavotra.firebase.SaFirebaseService;
import org.cocos2dx.lua.LuaHarness;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SaGcmBridgeTest extends LuaHarness {
    /**
     * Reads the token from the same FirebaseMessaging instance the code under test uses, so the
     * expected JSON needs no fixed token.
     */
    private static String ok() {
        return "{\"success\":true,\"token\":\"" + FirebaseMessaging.getInstance().getToken().getResult() + "\"}";
    }

    @Test
    public void registerGivesLuaToken() {
        SaGcmBridge.setGcmTokenCallbackSa(101);
        SaGcmBridge.startRegisterServiceSa();
        settle();
        assertEquals(ok(), lastLua(101));
    }

    @Test
    public void withoutPlayServicesLuaHearsNothing() {
        // Removes the package that LuaHarness installs before every test, so registration runs
        // without Play services.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        SaGcmBridge.setGcmTokenCallbackSa(102);
        SaGcmBridge.startRegisterServiceSa();
        settle();
        assertTrue(lua(102).isEmpty());
    }

    @Test
    public void newTokenGivesLuaToken() {
        SaGcmBridge.setGcmTokenCallbackSa(103);
        Robolectric.buildService(SaFirebaseService.class).create().get()
                .onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        settle();
        assertEquals(ok(), lastLua(103));
    }
}
