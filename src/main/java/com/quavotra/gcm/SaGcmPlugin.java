/*
 * Fetches the current FCM registration token and passes it to SaGcmBridge, but only when Google
 * Play services reports itself available. startRegisterServiceSa checks availability first, then
 * attaches a completion listener to the asynchronous token task and returns before that listener
 * runs. A successful fetch is forwarded with success set to true. A failed fetch or a missing Play
 * services only writes a log entry, so Lua receives no result in those cases.
 */
package com.quavotra.gcm;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.lua.QuavoTraActivity;

public class SaGcmPlugin {
	private static final String TAG = "SaGcmPlugin";

    public void startRegisterServiceSa() {
        if (!checkPlayServicesSa()) {
            Log.d(TAG, "start registerService, google services false");
            return;
        }

        Log.d(TAG, "start registerService");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // No false result is sent to Lua here, so a Lua caller that waits for a
                        // reply gets none.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "startRegisterServiceSa, Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "startRegisterServiceSa,  FCM registration token=" + token);
                        SaGcmBridge.callGcmTokenResultSa(true, token);
                    }
                });
    }

    /**
     * Any result other than SUCCESS returns false. User-resolvable and unsupported errors differ
     * only in the log message, and neither asks the user to fix anything.
     */
    private static boolean checkPlayServicesSa() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(QuavoTraActivity.getContext());
        Log.d(TAG, "checkPlayServicesSa, resultCode=" + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "this device is must upgrade");
            } else {
                Log.i(TAG, "This device is not supported");
            }
            return false;
        }
        return true;
    }
}
