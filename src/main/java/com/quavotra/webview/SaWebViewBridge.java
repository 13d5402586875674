/*
 * Static entry points that forward show, small-show and delete requests to the plugin from
 * QuavoTraActivity.getWebViewPluginSa(). Each request is posted through
 * Cocos2dxActivityUtil.runOnUIThread so that the dialog work runs on the UI thread. When no plugin
 * exists, the call is only logged.
 */
package com.quavotra.webview;

import android.util.Log;

import com.quavotra.common.Cocos2dxActivityUtil;

import org.cocos2dx.lua.QuavoTraActivity;

/**
 * 访问native接口
 */
public class SaWebViewBridge {
	private static final String TAG = "SaWebViewBridge";

    /** 展示web界面 */
    public static void showWebViewSa(final String url) {
    	Log.d(TAG, "showWebViewSa");
    	if (QuavoTraActivity.getWebViewPluginSa() != null) {
    		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// The plugin getter is called again when the runnable runs, not captured when
					// the request is posted.
					QuavoTraActivity.getWebViewPluginSa().showWebViewSa(url);
				}
    			
    		});
    	}
    }

    /** 展示web界面 */
    public static void showSmallWebViewSa(final String param) {
    	// param is a JSON string that the plugin reads for the keys url, scaleW and scaleH.
    	Log.d(TAG, "showSmallWebViewSa, param:" + param);
    	if (QuavoTraActivity.getWebViewPluginSa() != null) {
    		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					QuavoTraActivity.getWebViewPluginSa().showSmallWebViewSa(param);
				}
    			
    		});
    	}
    }

    /** 删除web界面 */
    public static void delWebViewSa() {
    	Log.d(TAG, "delWebViewSa");
    	if (QuavoTraActivity.getWebViewPluginSa() != null) {
    		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					QuavoTraActivity.getWebViewPluginSa().delWebViewSa();
				}
    			
    		});
    	}
    }
}
