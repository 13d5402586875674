/*
 * Keeps at most one SaWebViewDialog. Each show call dismisses the current dialog before building a
 * new one on QuavoTraActivity.getContext(), and delWebViewSa dismisses it and clears the field.
 * showSmallWebViewSa reads a JSON request, sizes the dialog as a fraction of the screen and
 * centres it. These methods touch views, so they must run on the UI thread, which SaWebViewBridge
 * arranges.
 */
package com.quavotra.webview;

import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONObject;

/**
 * 负责webview管理
 */
public class SaWebViewPlugin {
    private static final String TAG = "SaWebViewPlugin";
    /**
     * Null when no dialog is showing.
     */
    SaWebViewDialog dialog=null;

	/**展示web界面*/
    public void showWebViewSa(String url) {
    	Log.d(TAG, "showWebViewSa");
    	if (dialog != null) {
    		dialog.dismiss();
		}
    	dialog=new SaWebViewDialog(QuavoTraActivity.getContext(), url);
    	dialog.show();
    }

	/**展示web界面*/
    public void showSmallWebViewSa(String jsonStr) {
    	Log.d(TAG, "showSmallWebViewSa");
    	if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
		}
    	String url = null;
    	double scaleW = 0, scaleH = 0;
    	try {
    		JSONObject jsonParam = new JSONObject(jsonStr);
    		url = jsonParam.getString("url");
    		scaleW = jsonParam.getDouble("scaleW");
    		scaleH = jsonParam.getDouble("scaleH");
    	} catch (Exception e) {
    		Log.d(TAG, e.getMessage());
    	}
    	// With no usable url nothing is shown, but the previous dialog has already been dismissed.
    	if (url != null && !url.isEmpty()) {
    		// Zero means full size on that axis.
    		if (scaleW == 0) {
    			scaleW = 1;
    		}
    		if (scaleH == 0) {
    			scaleH = 1;
    		}
    		
    		int x = 0, y = 0, w = 0, h = 0;
    		
    		Display display = QuavoTraActivity.getContext().getWindowManager().getDefaultDisplay();
    		int wScreen = display.getWidth();
    		int hScreen = display.getHeight();
    		// On a 1920x1080 screen with scaleW 0.8 and scaleH 0.5: w=1536, h=540, x=192, y=270.
    		w = (int) (wScreen * scaleW);
    		h = (int) (hScreen * scaleH);
    		x = (int) (0.5 * (wScreen - w));
    		y = (int) (0.5 * (hScreen - h));
    		
    		Log.d(TAG, "x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);
        	dialog=new SaWebViewDialog(QuavoTraActivity.getContext(), url);
    		Window dlgWindow = dialog.getWindow();
    		WindowManager.LayoutParams lp = dlgWindow.getAttributes();
    		
            // With LEFT|TOP gravity, lp.x and lp.y are offsets from the top-left corner, so the
            // computed x and y centre the window.
            dlgWindow .setGravity(Gravity.LEFT | Gravity.TOP);
            lp.x = x; 
            lp.y = y;
            lp.width = w;  
            lp.height = h;  
            dlgWindow.setAttributes(lp);
            dialog.show();
    	}
    }

	/**删除web界面*/
    public void delWebViewSa() {
    	Log.d(TAG, "delWebViewSa");
    	if (dialog != null) {
    		dialog.dismiss();
		}
    	dialog = null;
    }
}
