/*
 * Builds the game's plug-ins and wires the Android activity life cycle to them and to Lua.
 * onCreate stores this activity and every plug-in in static fields, so the static getters and ad
 * wrappers that Lua calls return null until the first onCreate has run. Activity results, new
 * intents and saved state are forwarded to the plug-ins that take them. A battery receiver and an
 * accelerometer listener report to Lua through SaLuaCallManager. onResume and onPause switch the
 * shake listener and Cocos2dxActivityUtil's held tasks on and off together, so both stop while the
 * game is paused.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.joj.quavotra.R;
import com.quavotra.aflyer.SaAppFlyersPlugin;
import com.quavotra.bill.GoogleAdsPlugin;
import com.quavotra.bill.SaBillingPlugin;
import com.quavotra.bill.UnityAdsPlugin;
import com.quavotra.common.Cocos2dxActivityUtil;
import com.quavotra.facebook.SaFacebookPlugin;
import com.quavotra.gcm.SaGcmPlugin;
import com.quavotra.google.SaGoogleLoginPlugin;
import com.quavotra.googlepay.SaGooglePayClient;
import com.quavotra.share.SaShareToAppPlugin;
import com.quavotra.webview.SaWebViewPlugin;

import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It creates the plug-ins that Lua reaches through the static getters, and
 * hands them the activity's results, intents and life cycle.
 */
public class QuavoTraActivity extends Cocos2dxActivity {
    private static final String TAG = "QuavoTraActivity";
    /** A shake is an acceleration past twice gravity; one is reported per second at most. */
    private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;
    /**
     * Used with lastShakeTime: a second shake within 1000 ms of the last reported one is ignored.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * Assigned in onCreate only; getContext and getVibrator read it.
     */
    private static QuavoTraActivity instance;
    /**
     * Last battery percentage worked out by batteryReceiver; it stays 0 until the first broadcast
     * arrives.
     */
    public static int bLevel;

    /**
     * Static so Lua's static calls can reach the plug-ins; each onCreate replaces them with new
     * instances.
     */
    private static SaBillingPlugin billingPluginSa;
    private static SaGcmPlugin gcmPluginSa;
    private static SaFacebookPlugin facebookSa;
    private static SaGooglePayClient googlePaySa;
    private static SaWebViewPlugin webViewPluginSa;
    private static SaShareToAppPlugin shareToAppSa;
    private static GoogleAdsPlugin googleAdsPlugin;
    private static UnityAdsPlugin unityAdsPlugin;
    /**
     * Held per instance: they are reached only through this activity's own callbacks.
     */
    private SaObtainImagePlugin obtainImagePlugin;
    private SaGoogleLoginPlugin googleLoginPlugin;

    private SensorManager sensorManager;
    /**
     * Starting at minus the interval lets the first shake pass the interval test for any now of 0
     * or more, because now - (-1000) >= 1000.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_MS;

    /**
     * Registered in onCreate and unregistered in onDestroy; ACTION_BATTERY_CHANGED is sticky, so
     * the current level arrives soon after registration.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Skips a zero or negative scale, which would otherwise divide by zero below.
            if (scale <= 0) {
                return;
            }
            // Integer percentage, truncated: level 33 with scale 70 gives 3300 / 70 = 47.
            bLevel = level * 100 / scale;
            SaLuaCallManager.callBatteryResultSa(bLevel);
        }
    };

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The length of the acceleration vector includes gravity, so a device at rest reads
            // about 9.8; x=15, y=10, z=9.8 gives sqrt(421) ≈ 20.5, which is over the 19.6
            // threshold.
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // elapsedRealtime is not moved by wall-clock changes, so the one-second gap holds.
            long now = SystemClock.elapsedRealtime();
            if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                SaLuaCallManager.callshakeResultSa("1");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set after super.onCreate, so getContext does not yet return this activity
        // while the base class is being created.
        instance = this;

        // The plug-ins must exist before the calls below; handleShareIntentSa uses shareToAppSa,
        // and Lua may call the getters at any time afterwards.
        billingPluginSa = new SaBillingPlugin();
        gcmPluginSa = new SaGcmPlugin();
        facebookSa = new SaFacebookPlugin();
        googlePaySa = new SaGooglePayClient();
        webViewPluginSa = new SaWebViewPlugin();
        shareToAppSa = new SaShareToAppPlugin();
        googleAdsPlugin = new GoogleAdsPlugin();
        unityAdsPlugin = new UnityAdsPlugin();
        obtainImagePlugin = new SaObtainImagePlugin();
        googleLoginPlugin = new SaGoogleLoginPlugin();

        facebookSa.onCreate(savedInstanceState);
        googleLoginPlugin.onCreate(this);
        googlePaySa.onCreate();
        // The channel must exist before SaFirebaseService posts a notification on it.
        createNotificationChannelSa();
        startAppsFlyerSa();
        handleShareIntentSa(getIntent());

        // Kept for onResume and onPause, which register and unregister the shake listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent rather than the one that started
        // the activity.
        setIntent(intent);
        handleShareIntentSa(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a device without an accelerometer this is null and no shakes are ever reported.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // Runs the tasks held while the game was paused, only after the base resume has finished.
        Cocos2dxActivityUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(shakeListener);
        // From here on, runOnResumed holds tasks until the next onResume.
        Cocos2dxActivityUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; unregistering before super.onDestroy keeps
        // the receiver from outliving the activity.
        unregisterReceiver(batteryReceiver);
        googlePaySa.destroySa();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three plug-ins in turn, with no request-code check here.
        obtainImagePlugin.onActivityResultSa(requestCode, resultCode, data);
        facebookSa.onActivityResult(requestCode, resultCode, data);
        googleLoginPlugin.onActivityResultSa(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookSa.onSaveInstanceState(outState);
    }

    /** The push notifications of SaFirebaseService are posted on this channel. */
    private void createNotificationChannelSa() {
        // Notification channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.firebase_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    private void startAppsFlyerSa() {
        // init must come before start; the listener receives the conversion data asynchronously.
        AppsFlyerLib.getInstance().init(getString(R.string.af_dev_key), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // Objects.toString with a null default passes null for a missing key, while
                // String.valueOf turns a missing is_first_launch into the text "null".
                SaAppFlyersPlugin.setAfDataSa(Objects.toString(data.get("af_status"), null),
                        Objects.toString(data.get("media_source"), null),
                        Objects.toString(data.get("af_agency"), null),
                        String.valueOf(data.get("is_first_launch")));
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d(TAG, "onConversionDataFail, error=" + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                Log.d(TAG, "onAppOpenAttribution, data=" + data);
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.d(TAG, "onAttributionFailure, error=" + error);
            }
        }, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }

    /** The data that the app is opened with reaches Lua through the share plug-in. */
    private void handleShareIntentSa(Intent intent) {
        // Only an intent that carries a data uri is passed on; this runs both at launch and for
        // each new intent.
        if (intent != null && intent.getData() != null) {
            shareToAppSa.setShareInfo(intent.getData().toString());
        }
    }

    public static QuavoTraActivity getContext() {
        return instance;
    }

    public static Vibrator getVibrator() {
        // Returns null before the first onCreate instead of failing.
        return instance == null ? null : (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static SaBillingPlugin getBillingPluginSa() {
        return billingPluginSa;
    }

    public static SaGcmPlugin getGcmPluginSa() {
        return gcmPluginSa;
    }

    public static SaFacebookPlugin getFacebookSa() {
        return facebookSa;
    }

    public static SaGooglePayClient getGooglePaySa() {
        return googlePaySa;
    }

    public static SaWebViewPlugin getWebViewPluginSa() {
        return webViewPluginSa;
    }

    public static SaShareToAppPlugin getShareToAppSa() {
        return shareToAppSa;
    }

    /**
     * The four ad wrappers forward Lua's static calls to the ad instances made in onCreate.
     */
    public static void initGoogleAdsSa(String token) {
        googleAdsPlugin.initGoogleAds(token);
    }

    public static void showGoogleAdsSa() {
        googleAdsPlugin.showGoogleAds();
    }

    public static void initUnityAdsSa(String token) {
        unityAdsPlugin.initUnityAds(token);
    }

    public static void showUnityAdsSa() {
        unityAdsPlugin.showUnityAds();
    }
}
