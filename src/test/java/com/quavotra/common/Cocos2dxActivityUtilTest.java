/*
 * Checks Cocos2dxActivityUtil's resume gating and its delayed UI, GL and background posts.
 */
package com.quavotra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.LuaHarness;
import org.junit.Test;

public class Cocos2dxActivityUtilTest extends LuaHarness {
    /**
     * Thread-safe because the background task adds to the list from another thread.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    @Test
    public void resumedTasksWaitWhilePausedThenRunInOrder() {
        controller.pause();
        Cocos2dxActivityUtil.runOnResumed(() -> ran.add("a"));
        Cocos2dxActivityUtil.runOnResumed(() -> ran.add("b"));
        settle();
        assertTrue(ran.isEmpty());
        controller.resume();
        assertEquals(Arrays.asList("a", "b"), ran);
        Cocos2dxActivityUtil.runOnResumed(() -> ran.add("c"));
        // The activity is resumed now, so c runs at once on the calling main thread.
        assertEquals(3, ran.size());
    }

    @Test
    public void delayedTasksWaitTheirDelay() {
        Cocos2dxActivityUtil.runOnUiThreadDelay(() -> ran.add("ui"), 500);
        Cocos2dxActivityUtil.runOnGLThreadDelay(() -> ran.add("gl"), 500);
        // The entry records whether the task ran off the main looper, so "bg true" proves it ran
        // on the background thread.
        Cocos2dxActivityUtil.runOnBGThreadDelay(() -> ran.add("bg " + (Looper.myLooper() != Looper.getMainLooper())), 500);
        // At 400 ms, none of the 500 ms tasks is due yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ran.isEmpty());
        settle(1);
        assertEquals(3, ran.size());
        assertTrue(ran.containsAll(Arrays.asList("ui", "gl", "bg true")));
    }
}
