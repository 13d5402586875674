/*
 * A full-screen dialog that hosts a WebView for one URL; the close button or the back key
 * dismisses it. The constructor sets the layout, looks up the views, then configures settings and
 * the client before loading. Every navigation passes through MyWebViewClient. A URL starting with
 * any prefix in the static limitStrs is parsed as an intent URI and opened in a matching activity
 * or at its fallback URL; any other URL is loaded in the same WebView. The progress bar is visible
 * while a page loads.
 */
package com.quavotra.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.joj.quavotra.R;
import com.safedk.android.utils.Logger;

import java.net.URISyntaxException;

/** 显示界面 */
public class SaWebViewDialog extends Dialog implements View.OnClickListener {

	private Button close;
	private WebView jWebView;
	private ProgressBar bar;
	private String showUrl;
	/**
	 * Shared by all dialogs. It stays null until setLimitStrsSa is called, and then every URL
	 * loads in-page.
	 */
	private static String[] limitStrs;
	private static final String TAG="WebViewDialog";
	
	public SaWebViewDialog(Activity context, String url) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		// The layout must be set before findViewsSa, or findViewById finds no views.
		this.setContentView(R.layout.web_view);
		showUrl=url;
		findViewsSa();
		setValuesSa();
	}
	
	public static void setLimitStrsSa(String strs) {
        // "a:,b:" gives {"a:", "b:"}; pieces are not trimmed, so " b:" would only match URLs that
        // begin with a space.
        limitStrs = strs.split(",");
    }
	
	private void findViewsSa(){
		close=findViewById(R.id.btn_close);
		jWebView=findViewById(R.id.jWebView);
		bar=findViewById(R.id.progressBar1);
		close.setOnClickListener(this);
	}

	private void setValuesSa() {	
		jWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings=jWebView.getSettings();
		webSettings.setAllowFileAccess(true);
        // With caching off, every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setSupportZoom(true);  


        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);   
        jWebView.setWebViewClient(new MyWebViewClient());  		
        jWebView.loadUrl(showUrl);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * The back key closes the whole dialog rather than going back in the page history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			this.dismiss();
	        return true;
	    } else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public class MyWebViewClient extends WebViewClient{
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverviewUrlLoading, url="+url);
			view.loadUrl(url);
	        return true;  
	    }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if(null != limitStrs && 0 != limitStrs.length) {
        		boolean flag = false;
        		for(String str:limitStrs) {
        			if(url.startsWith(str)) {
        				flag = true;
        			}
        		}
        		if(flag) {
        			try {
        				Context context = view.getContext();
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if (intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// With no component or selector, resolution goes by action, data and
							// categories rather than a named target.
							intent.setComponent(null);
							intent.setSelector(null);
							view.stopLoading();
							// MATCH_DEFAULT_ONLY counts only activities that declare the DEFAULT
							// category.
							if(null != context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
								startActivitySa(context, intent);
			                } else {
			                	String fallbackUrl = intent.getStringExtra("browser_fallback_url");
			                	view.loadUrl(fallbackUrl);
			                }
			                return true;
						}
					} catch (URISyntaxException e) {
						Log.e(TAG, "Can't resolve intent://", e);
					}
        		}
        	}
        	
        	view.loadUrl(url);
            return true;
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished, url="+url);
			CookieManager cookieManager =CookieManager.getInstance();
			// Third-party cookies are enabled for this WebView after each page finishes.
			cookieManager.setAcceptThirdPartyCookies(jWebView, true);
	        cookieManager.getCookie(url);
			
			// Hides the bar that onPageStarted shows.
			bar.setVisibility(View.GONE);
			view.requestFocus(View.FOCUS_DOWN);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted, url="+url);
			super.onPageStarted(view, url, favicon);
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Log.d(TAG, "onReceivedSslError");
		}

		/**
		 * Ignores a null intent; otherwise it starts the resolved activity from the WebView's
		 * context.
		 */
		public static void startActivitySa(Context context, Intent intent) {
			Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
			if (intent == null) {
				return;
			}
			context.startActivity(intent);
		}
	}
}
