package com.quavotra.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.QuavoTraActivity;

/**
 * Runs the plug-ins' tasks on the thread each one needs: the UI thread, the engine's GL thread or a
 * background thread. Results for Lua go through runOnResumed, so they wait while the game is paused.
 */
public class Cocos2dxActivityUtil {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static Handler bgHandler;

    private static boolean isResumed = false;
    private static final List<Runnable> resumedTasks = new ArrayList<>();

    public static void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnGLThread(Runnable runnable) {
        QuavoTraActivity.getContext().runOnGLThread(runnable);
    }

    public static void runOnGLThreadDelay(final Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }

    public static void runOnBGThread(Runnable runnable) {
        runOnBGThreadDelay(runnable, 0);
    }

    /** The background thread is started on first use, and again if its looper has quit. */
    public static synchronized void runOnBGThreadDelay(Runnable runnable, long delayMillis) {
        if (bgHandler == null || !bgHandler.postDelayed(runnable, delayMillis)) {
            HandlerThread bgThread = new HandlerThread("Cocos2dxActivityUtil-bg");
            bgThread.start();
            bgHandler = new Handler(bgThread.getLooper());
            bgHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Runs the task now on the UI thread while the activity is resumed; otherwise holds it until the
     * activity next resumes. Held tasks run in the order they came. Tasks from other threads are
     * first handed to the UI thread.
     */
    public static void runOnResumed(final Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    runOnResumed(runnable);
                }
            });
        } else if (isResumed) {
            runnable.run();
        } else {
            resumedTasks.add(runnable);
        }
    }

    public static void onResume() {
        isResumed = true;
        List<Runnable> tasks = new ArrayList<>(resumedTasks);
        resumedTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public static void onPause() {
        isResumed = false;
    }
}
