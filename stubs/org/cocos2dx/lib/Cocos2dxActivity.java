/* Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here): a plain
 * Activity with no GL surface, whose runOnGLThread runs the task on the main looper. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /** There is no GL thread here: the task is queued on the main looper in its place. */
    public void runOnGLThread(final Runnable runnable) {
        glHandler.post(runnable);
    }
}
