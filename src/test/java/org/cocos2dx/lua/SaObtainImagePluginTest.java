/*
 * Drives SaObtainImagePlugin under Robolectric. Each test calls a static open method with a
 * callback id and reads the chooser intent the activity started for a result. The gallery tests
 * answer it with a picked content URI and check the UCrop intent that follows. The first test
 * returns the crop's output path and checks when it reaches Lua. The last test covers a canceled
 * pick and removed external storage.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import static org.robolectric.Shadows.shadowOf;

public class SaObtainImagePluginTest extends LuaHarness {
    /**
     * Gives null when nothing further was started, which the cancel test relies on.
     */
    private IntentForResult started() {
        settle(0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent pick(int code, int max) {
        IntentForResult r = started();
        assertEquals(code, r.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        Intent get = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = started();
        assertEquals(9634578, crop.requestCode);
        Intent c = crop.intent;
        assertEquals(Uri.parse("content://media/1"), c.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(1f, c.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, c.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(max, c.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(max, c.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        return c;
    }

    @Test
    public void galleryCropsTo250AndGivesPath() {
        SaObtainImagePlugin.openGallerySa(11);
        Intent crop = pick(9634579, 250);
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(dir, new File(out.getPath()).getParentFile());
        // The pause makes the test check that the path is held back while the activity is paused,
        // with nothing reaching callback 11 until resume.
        controller.pause();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();
        assertNull(lastLua(11));
        controller.resume();
        // After resume, 299 ms of idle time is still too early, and the path only appears after
        // the next settle(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(lastLua(11));
        settle(0);
        assertEquals(out.getPath(), lastLua(11));
    }

    @Test
    public void upGalleryCropsTo600() {
        SaObtainImagePlugin.openUpGallerySa(12);
        pick(9634577, 600);
    }

    @Test
    public void cancelGivesNothingAndNoStorageGivesNosdcard() {
        SaObtainImagePlugin.openGallerySa(13);
        settle(0);
        // A canceled pick must start no crop and send nothing to callback 13.
        answer(Activity.RESULT_CANCELED, null);
        assertNull(started());
        assertTrue(lua(13).isEmpty());
        // With storage reported as removed, both open methods answer "nosdcard" and start no
        // chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SaObtainImagePlugin.openGallerySa(14);
        SaObtainImagePlugin.openUpGallerySa(15);
        assertNull(started());
        assertEquals("nosdcard", lastLua(14));
        assertEquals("nosdcard", lastLua(15));
    }
}
