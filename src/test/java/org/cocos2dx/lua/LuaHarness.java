package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Lua side: prepares the device as a phone has it, launches QuavoTraActivity, lets the
 * threads run and reads what Lua got from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHarness {
    protected ActivityController<QuavoTraActivity> controller;
    protected QuavoTraActivity activity;

    @Before
    public void launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installPackage("com.google.android.gms", 1);
        controller = Robolectric.buildActivity(QuavoTraActivity.class).setup();
        activity = controller.get();
    }

    protected static void installPackage(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets background and main tasks run, moving the clock on by the given seconds. */
    protected static void settle(int seconds) {
        for (int i = 0; i <= seconds; i++) {
            idleBackground();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleBackground();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void settle() {
        settle(3);
    }

    private static void idleBackground() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Every value that Lua function id got, in order. */
    protected static List<String> lua(int id) {
        String prefix = "callLuaFunctionWithString id=" + id + " value=";
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        return values;
    }

    /** The last value that Lua function id got, or null. */
    protected static String lastLua(int id) {
        List<String> values = lua(id);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** How many lines logged under tag begin with start. */
    protected static long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(i -> i.msg.startsWith(start)).count();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the request that the activity started last for a result, as its screen would. */
    protected void answer(int resultCode, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        settle();
    }
}
