/* Stand-in for the AppsFlyer SDK's ShareInviteHelper (not the real library): hands out a LinkGenerator
   for the app's invite link. */
package com.appsflyer.share;

import android.content.Context;

public class ShareInviteHelper {
    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(context.getPackageName());
    }
}
