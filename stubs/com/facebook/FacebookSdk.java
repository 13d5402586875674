/* Stand-in for the Facebook SDK's FacebookSdk (not the real library): remembers the application
 * context that the rest of the stand-in keeps its device state (the current AccessToken) in. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize; throws like the real SDK when it was never called. */
    static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call "
                    + "FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
