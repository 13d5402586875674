/*
 * Tests the AppsFlyer plug-in's callbacks to Lua, its user id, events, invite links and stored
 * flags, on top of LuaHarness. After each step, settle() is called so posted work runs before the
 * checks, and lua(id) or lastLua(id) read what the Lua callback with that id received.
 */
package com.quavotra.aflyer;

import static org.junit.Assert.*;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;
import org.cocos2dx.lua.LuaHarness;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SaAppFlyersPluginTest extends LuaHarness {
    static final String SRC = "{\"af_cmd\":\"af_source\",\"af_status\":\"Organic\",\"media_source\":\"\",\"af_agency\":\"\"}";

    /**
     * Reads a possibly private field by reflection; it writes only when v is non-null, so passing
     * null just returns the field's current value.
     */
    static Object set(Class<?> c, Object o, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (v != null) f.set(o, v);
        return f.get(o);
    }

    @Before
    public void reset() throws Exception {
        // Pending work from earlier steps is flushed first, and then the callback id is set to -1
        // so each test starts with no callback registered.
        settle();
        set(SaAppFlyersPlugin.class, null, "afCallbackSa", -1);
    }

    @Test
    public void sourceReachesLuaWhicheverComesFirst() throws Exception {
        SaAppFlyersPlugin.setAfCallbackSa(101);
        settle();
        assertEquals(SRC, lastLua(101));
        set(SaAppFlyersPlugin.class, null, "af_status", "");
        SaAppFlyersPlugin.setAfCallbackSa(102);
        settle();
        assertEquals(0, lua(102).size());
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().anyMatch(i -> i.msg.equals("releaseLuaFunction id=101")));
        AppsFlyerLib.getInstance().start(activity);
        settle();
        assertEquals(SRC, lastLua(102));
    }

    @Test
    public void userIdSetOnceThenLuaTold() {
        SaAppFlyersPlugin.setAfCallbackSa(111);
        SaAppFlyersPlugin.setAfUserIdSa("u1");
        settle();
        assertEquals("u1", AppsFlyerProperties.getInstance().getString("AppUserId"));
        assertEquals(SRC, lastLua(111));
        SaAppFlyersPlugin.setAfUserIdSa("u2");
        settle();
        assertEquals("u1", AppsFlyerProperties.getInstance().getString("AppUserId"));
        assertEquals("{\"af_cmd\":\"af_uid\"}", lastLua(111));
    }

    @Test
    public void eventsLoggedWithValue() {
        SaAppFlyersPlugin.reportAfSa("login");
        SaAppFlyersPlugin.reportAfSa("pay", 2.5f);
        // An event without a value is logged with 1, and one with a value is logged with that
        // value.
        assertEquals("logEvent: login {login=1}|logEvent: pay {pay=2.5}", ShadowLog.getLogsForTag("AppsFlyer").stream()
                .map(i -> i.msg).filter(m -> m.startsWith("logEvent")).collect(Collectors.joining("|")));
    }

    @Test
    public void inviteLinkOrFailed() throws Exception {
        SaAppFlyersPlugin.createAFInviteUrlSa("wa", "u 1", 121);
        settle();
        // The referrer uid is form-encoded, so "u 1" becomes "u+1".
        assertEquals("https://app.onelink.me/com.joj.quavotra?pid=af_app_invites&af_channel=wa&af_referrer_uid=u+1", lastLua(121));
        ((Map<?, ?>) set(AppsFlyerProperties.class, AppsFlyerProperties.getInstance(), "values", null)).clear();
        SaAppFlyersPlugin.createAFInviteUrlSa("wa", "u1", 122);
        settle();
        assertEquals("failed", lastLua(122));
    }

    @Test
    public void statusReadFlipsIsAf() {
        SaAppFlyersPlugin.isAfSa = 0;
        SaAppFlyersPlugin.setAFStatusSa("u7", "p7");
        assertEquals(0, SaAppFlyersPlugin.getIsAfSa());
        assertEquals("{\"af_uid\":\"u7\",\"af_pid\":\"p7\"}", SaAppFlyersPlugin.getAFStatusSa());
        assertEquals(1, SaAppFlyersPlugin.getIsAfSa());
    }

    @Test
    public void sendAfNeedsCallback() {
        SaAppFlyersPlugin.sendAfSa();
        settle();
        // With the callback still -1 from reset, nothing is delivered.
        assertEquals("[]", lua(-1).toString());
        SaAppFlyersPlugin.setAfCallbackSa(131);
        SaAppFlyersPlugin.sendAfSa();
        settle();
        assertEquals("success", lastLua(131));
    }

    @Test
    public void boolRoundTrip() {
        SaAppFlyersPlugin.setBoolForKey("k", true);
        assertTrue(SaAppFlyersPlugin.getBoolForKey("k", false));
        assertTrue(SaAppFlyersPlugin.getBoolForKey("none", true));
        assertFalse(SaAppFlyersPlugin.getBoolForKey("none", false));
    }
}
