/*
 * Static fire-and-forget wrappers that can be called from any thread. Every method returns void
 * before its work runs, so nothing that happens in the deferred call, result or exception, ever
 * reaches the caller.
 */
package com.quavotra.share;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lua.QuavoTraActivity;

/**
 * Static entry points that never act at once: each one queues a task on the UI thread with
 * Cocos2dxActivityUtil.runOnUiThreadDelay and a 50 ms delay, then forwards its arguments unchanged
 * to the object returned by QuavoTraActivity.getShareToAppSa().
 */
public class SaShareToAppBridge {
    private static final String TAG = "SaShareToAppBridge";


    /**
     * The parameters are final because the anonymous Runnable captures them. The string is used
     * when the task runs after the delay, not when this method returns.
     */
    public static void shareToFbInfoSa(final String info) {

        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // getShareToAppSa() is called inside run, so the share object is looked up when
                // the task executes rather than when it is queued.
                QuavoTraActivity.getShareToAppSa().shareToFbInfoSa(info);
            }
        }, 50);
    }

    public static void shareToSpecificInfoSa(final String packName, final String info) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToSpecificInfoSa(packName, info);
            }
        }, 50);
    }

    public static void shareToSpecificImgSa(final String packName, final String imgPath) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToSpecificImgSa(packName, imgPath);
            }
        }, 50);
    }

    public static void shareToSpecificAppSa(final String packName, final String imgPath,
                                            final String info) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToSpecificAppSa(packName, imgPath, info);
            }
        }, 50);
    }

    public static void shareToOtherInfoSa(final String info) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToOtherInfoSa(info);
            }
        }, 50);
    }

    public static void shareToOtherImgSa(final String imgPath) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToOtherImgSa(imgPath);
            }
        }, 50);
    }

    public static void shareToOtherAppSa(final String imgPath, final String info) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().shareToOtherAppSa(imgPath, info);
            }
        }, 50);
    }

    /**
     * This forwards to copyShareRawSa, which maps fileName to a raw resource id. The plugin's
     * int-based copyFilesFromRawSa is not the method called from here.
     */
    public static void copyFilesFromRawSa(final String fileName, final String path) {
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().copyShareRawSa(fileName, path);
            }
        }, 50);
    }

    /**
     * The url string is passed on as given. Parsing it and building the view intent happen in the
     * plugin.
     */
    public static void openRawWebViewSa(final String url) {

        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                QuavoTraActivity.getShareToAppSa().openRawWebViewSa(url);
            }
        }, 50);
    }

}
