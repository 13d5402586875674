/*
 * Checks that launching the activity makes it the static context and that the Lua version calls
 * return the version name 1.0 and code 1 as strings.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class QuavoTraActivityTest extends LuaHarness {
    @Test
    public void startsAndAnswersLua() throws Exception {
        assertSame(activity, QuavoTraActivity.getContext());
        assertEquals("1.0", SaLuaCallManager.getVersionSa());
        assertEquals("1", SaLuaCallManager.getVerCodeSa());
    }
}
