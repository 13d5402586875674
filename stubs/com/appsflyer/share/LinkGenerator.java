/* Stand-in for the AppsFlyer SDK's LinkGenerator (not the real library): builds the invite link from the
   app's package, channel and referrer uid, and answers generateLink on the main looper. */
package com.appsflyer.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.CreateOneLinkHttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LinkGenerator {
    private static final String TAG = "AppsFlyer";
    /** AppsFlyerProperties key that AppsFlyerLib.start fills with the dev key. */
    private static final String STARTED_DEV_KEY = "AppsFlyerKey";

    private final String packageName;
    private String channel;
    private String referrerUid;

    LinkGenerator(String packageName) {
        this.packageName = packageName;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator setReferrerUID(String referrerUid) {
        this.referrerUid = referrerUid;
        return this;
    }

    /** onResponse(link) when the SDK was started, else onResponseError; both posted. */
    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(AppsFlyerProperties.getInstance().getString(STARTED_DEV_KEY))) {
            Log.e(TAG, "generateLink: the SDK was not started");
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponseError("AppsFlyer SDK was not started");
                }
            });
            return;
        }
        StringBuilder link = new StringBuilder("https://app.onelink.me/").append(packageName)
                .append("?pid=af_app_invites");
        if (channel != null) {
            link.append("&af_channel=").append(encode(channel));
        }
        if (referrerUid != null) {
            link.append("&af_referrer_uid=").append(encode(referrerUid));
        }
        final String result = link.toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(result);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
