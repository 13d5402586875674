/* Stand-in for the Facebook SDK's AppLinkData (not the real library): this install never came
 * from a deferred app link, so the fetch answers null, posted to the main looper. */
package com.facebook.applinks;

import android.content.Context;

import standin.StandIns;

public final class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (context == null || completionHandler == null) {
            throw new IllegalArgumentException("context and completionHandler must not be null");
        }
        StandIns.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }
}
