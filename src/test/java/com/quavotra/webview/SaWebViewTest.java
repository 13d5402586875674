/*
 * Checks the web view dialog bridge. Showing a URL opens a dialog whose WebView loaded it, and the
 * close button, the back key or delWebViewSa dismiss it. The small view is sized from JSON scale
 * factors and centred on the display, while bad JSON dismisses the current dialog. With a limit
 * prefix set, intent: links open a matching app or else load their fallback URL. The helpers read
 * the latest dialog from ShadowDialog.
 */
package com.quavotra.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.joj.quavotra.R;
import org.cocos2dx.lua.LuaHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SaWebViewTest extends LuaHarness {
    /**
     * Settles so the dialog shown through the looper exists, then returns the newest dialog, which
     * is the one just shown.
     */
    private static Dialog show(String url) {
        SaWebViewBridge.showWebViewSa(url);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static WebView web(Dialog d) {
        // The WebView is looked up by its layout id inside the dialog's own view tree.
        return d.findViewById(R.id.jWebView);
    }

    private static String loaded(Dialog d) {
        // The URL most recently passed to the WebView for loading, as recorded by its shadow.
        return shadowOf(web(d)).getLastLoadedUrl();
    }

    @Test
    public void showsPageClosedByButtonOrBack() {
        Dialog d = show("https://q.com/a");
        assertTrue(d.isShowing());
        assertEquals("https://q.com/a", loaded(d));
        d.findViewById(R.id.btn_close).performClick();
        assertFalse(d.isShowing());
        d = show("https://q.com/b");
        // Back is consumed (true) and the dialog closes.
        assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(d.isShowing());
    }

    @Test
    public void delWebViewDismisses() {
        Dialog d = show("https://q.com/d");
        SaWebViewBridge.delWebViewSa();
        settle();
        assertFalse(d.isShowing());
    }

    @Test
    public void smallViewIsCentredAndScaled() {
        // The width and height are scaled to 0.5 and 0.8 of the display size.
        SaWebViewBridge.showSmallWebViewSa("{\"url\":\"https://q.com/s\",\"scaleW\":0.5,\"scaleH\":0.8}");
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("https://q.com/s", loaded(d));
        Display s = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // LEFT|TOP gravity makes x and y absolute offsets; for a 480-wide display, the width is
        // 240 and x is (480-240)/2 = 120.
        assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
        assertEquals((int) (s.getWidth() * 0.5), lp.width);
        assertEquals((int) (s.getHeight() * 0.8), lp.height);
        assertEquals((s.getWidth() - lp.width) / 2, lp.x);
        assertEquals((s.getHeight() - lp.height) / 2, lp.y);
        // Malformed JSON creates no new dialog, and the one already shown is dismissed.
        SaWebViewBridge.showSmallWebViewSa("{bad");
        settle();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertFalse(d.isShowing());
    }

    @Test
    public void limitedIntentLinksOpenAppOrFallback() {
        // Links beginning with intent: are intercepted from now on.
        SaWebViewDialog.setLimitStrsSa("intent:");
        Dialog d = show("https://q.com/a");
        WebViewClient c = shadowOf(web(d)).getWebViewClient();
        // An intent URI with scheme quavx, whose fallback URL is percent-encoded.
        String link = "intent://x#Intent;scheme=quavx;S.browser_fallback_url=https%3A%2F%2Fq.com%2Ff;end";
        // No app handles quavx yet, so the link is overridden, the decoded fallback loads in the
        // same WebView, and no activity is started.
        assertTrue(c.shouldOverrideUrlLoading(web(d), link));
        assertEquals("https://q.com/f", loaded(d));
        assertNull(nextStarted());
        // A plain https link is overridden too and loaded by the WebView itself.
        assertTrue(c.shouldOverrideUrlLoading(web(d), "https://q.com/o"));
        assertEquals("https://q.com/o", loaded(d));
        // Registers an activity with a browsable VIEW filter for the quavx scheme, so the intent
        // link now resolves.
        ComponentName app = new ComponentName("com.quavx", "com.quavx.Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        f.addDataScheme("quavx");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, f);
        assertTrue(c.shouldOverrideUrlLoading(web(d), link));
        assertEquals("quavx://x", nextStarted().getDataString());
        assertEquals("https://q.com/o", loaded(d));
    }
}
