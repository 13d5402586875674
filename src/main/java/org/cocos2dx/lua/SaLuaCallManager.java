/*
 * Static entry points that the Lua side of a Cocos2d-x game calls through Cocos2dxLuaJavaBridge to
 * reach device and platform services: device and build facts, app version, push and advertising
 * IDs, a hashed DRM device ID, the clipboard, sharing, store and settings screens, Crashlytics
 * logging and saving images to the gallery. Three async results (shake, battery and gallery save)
 * return to Lua through stored Lua function handles, each kept in a static field where -1 means
 * none. A setter releases the old handle before storing the new one, and the matching call method
 * posts the delivery toward the GL thread. Most calls reach the activity through
 * QuavoTraActivity.getContext(), and every activity launch here goes through startActivitySa.
 */
package org.cocos2dx.lua;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowInsets;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.quavotra.common.Cocos2dxActivityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SaLuaCallManager {
    private static final String TAG = SaLuaCallManager.class.getSimpleName();
    
    public static final String STORE_NAME_SA = "STORE_NAME_SA";

	/**
	 * Gate for shake results: 0, the default for a static int, makes callshakeResultSa drop them
	 * and 1 lets them through; only openShakeSa and closeShakeSa change it, so nothing reaches Lua
	 * until openShakeSa has been called.
	 */
	private static int isOpenShake;

    /**
     * Filled in on a background thread by runAdvertisingIdSa; it stays "" until that fetch
     * succeeds, so a getAdvertisingIdSa call made earlier returns an empty string.
     */
    private static String advertisingId = "";
    
    /**
     * 电量监听
     */
    static private int batteryCallbackSa = -1;
    
    /**
     * 保存图片到相册监听
     */
    static private int galleryCallbackSa = -1;

    /**
     * Lua function handle for shake results, -1 when none is registered.
     */
    static private int shakeCallbackSa = -1;

    /**
     * The previously held Lua handle is released before the new one is stored, so each
     * registration replaces the last; passing -1 releases the old handle and leaves none
     * registered.
     */
    public static void setShakeCallSa(int callBack) {
        if (shakeCallbackSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(shakeCallbackSa);
            shakeCallbackSa = -1;
        }
        shakeCallbackSa = callBack;
    }

    /**
     * The result is dropped silently when no handle is set or shaking is closed. Otherwise
     * delivery is wrapped twice: runOnResumed gets a task that in turn queues the Lua call with
     * runOnGLThread. The handle field is read when the inner task runs, so a handle set in between
     * is the one that receives the result.
     */
    public static void callshakeResultSa(final String result) {
        if (shakeCallbackSa == -1) {
            return;
        }

        if (isOpenShake == 0) {
            return;
        }

        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shakeCallbackSa, result);
                    }
                });
            }
        });
    }
    
    /**
     * 电量监听
     * @param callbackId
     */
    public static void setBatteryCallbackIdSa(int callbackId) {
        if (batteryCallbackSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(batteryCallbackSa);
            batteryCallbackSa = -1;
        }
        batteryCallbackSa = callbackId;
    }

    /**
     * Same delivery path as callshakeResultSa but without the shake gate; the level reaches Lua as
     * decimal text, e.g. 73 becomes "73".
     */
    public static void callBatteryResultSa(final int bLevel) {
        if (batteryCallbackSa == -1) {
            return;
        }
          
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(batteryCallbackSa, String.valueOf(bLevel));
                    }
                });
            }
        });
    }
    
    /**
     * Returns the last level stored on QuavoTraActivity. No new reading is taken here.
     */
    public static int getBatteryLevelSa() {
        return QuavoTraActivity.bLevel;
    }

    public static void openVibrator(int duration)
    {
        // Vibrates only when a Vibrator exists and reports vibration hardware; otherwise it only
        // logs.
        Vibrator vibrator = QuavoTraActivity.getVibrator();
        if (vibrator!=null && vibrator.hasVibrator())
            //duration：达到的时间（以毫秒为单位）
            vibrator.vibrate(duration);
        else
            Log.d(TAG, "该设备不支持震动");
    }

    public static void closeShakeSa()
    {
        isOpenShake = 0;
    }

    public static void openShakeSa()
    {
        isOpenShake = 1;
    }

    /**
     * Turns SaCheckVirtualFunc.isRunInVirtualSa() into an int for Lua: 1 when it reports true,
     * else 0.
     */
    public static int checkSimulatorSa()
    {
        //1:模擬器
        //0:實機
        if (SaCheckVirtualFunc.isRunInVirtualSa())
        {
            Log.d(TAG, "isRunInVirtualSa");
            return 1;
        }
        return 0;
    }

    public static Boolean isFeaturesSa()
    {
        // True if any one Build field matches a generic or emulator pattern, e.g. a FINGERPRINT
        // containing "test-keys" in any case; BRAND and DEVICE count only when both start with
        // "generic". The FINGERPRINT startsWith check is case-sensitive, while its two contains
        // checks lower-case it first.
        return   Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static Boolean notHasLightSensorManagerSa()
    {
        // True when the sensor service has no default light sensor, false when one exists.
        SensorManager sensorManager = (SensorManager) QuavoTraActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(null == sensor)
        {
            return true;
        }

        return false;
    }

    public static int getSystemByteSa()
    {

        // The result is 64 when VMRuntime.is64Bit() returns true and 0 in every other case,
        // including a 32-bit runtime, a non-Boolean result and any reflection failure, because the
        // catch takes every Throwable.
        int bits = 0;
        try {
            // VMRuntime is reached by reflection: the static getRuntime() yields the instance on
            // which is64Bit() is then invoked.
            final Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            if (vmRuntimeClass == null) {
                return 0;
            }
            final Method getRuntimeMethod = vmRuntimeClass.getDeclaredMethod("getRuntime");
            if (getRuntimeMethod == null) {
                return 0;
            }
            final Object vmRuntime = getRuntimeMethod.invoke(null);
            if (vmRuntime == null) {
                return 0;
            }
            final Method is64BitMethod = vmRuntimeClass.getDeclaredMethod("is64Bit");
            if (is64BitMethod == null) {
                return 0;
            }
            final Object is64Bit = is64BitMethod.invoke(vmRuntime);
            if (is64Bit instanceof Boolean) {
                if ((boolean) is64Bit) {
                    bits = 64;
                }
                else
                {
                    bits = 0;
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            bits = 0;
        }
        return bits;
    }

    public static String getDeviceModelSa()
    {
        return Build.MODEL;
    }

    public static String getDeviceBrandSa()
    {
        return Build.BRAND;
    }

    public static String getVersionSa() throws Exception
    {
        // Reads this app's own PackageInfo; a lookup failure propagates to the caller through the
        // declared Exception.
        PackageInfo pi = QuavoTraActivity.getContext().getPackageManager().getPackageInfo(QuavoTraActivity.getContext().getPackageName(), 0);
        return pi.versionName;
    }

    public static String getSystemVerSa()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getVerCodeSa() throws Exception
    {
        PackageInfo pi = QuavoTraActivity.getContext().getPackageManager().getPackageInfo(QuavoTraActivity.getContext().getPackageName(), 0);
        // versionCode is an int turned into its decimal text, e.g. 42 gives "42".
        return pi.versionCode+"";
    }

    public static String getGcmPushIdSa() throws Exception
    {
        // Scans the launching intent's extras and keeps the value under "pushId" as text, logging
        // every extra on the way; "0" is returned when there is no context, no extras or no such
        // key.
        String pushId = null;

        QuavoTraActivity context = QuavoTraActivity.getContext();
        if (context != null){
            final Intent intent = context.getIntent();
            if (intent.getExtras() != null){
                for (String key : intent.getExtras().keySet()){
                    Object value = intent.getExtras().get(key);
                    Log.d(TAG, "key=" + key + ", value=" + value);

                    if (key.equals("pushId")){
                        pushId = value.toString();
                    }
                }
            }
        }

        Log.d(TAG, "getGcmPushIdSa, pushId:"+pushId);

        if (pushId == null)
        {
            return "0";
        }
        return pushId;
    }

    public static void cleanGcmPushIdSa()
    {
        Log.d(TAG, "cleanGcmPushIdSa");
        QuavoTraActivity context = QuavoTraActivity.getContext();
        if (context != null){
            final Intent intent = context.getIntent();
            if (intent != null){
                // Overwrites the extra with the int 0 instead of removing it, so a later
                // getGcmPushIdSa finds the key and returns its text "0", the same value it returns
                // when no push ID exists.
                intent.putExtra("pushId", 0);
            }
        }
    }

    public static String getStoreageDirectorySa()
    {
        // Path string of the shared external storage root.
        return Environment.getExternalStorageDirectory().toString();
    }

    public static void exitAppSa() {
        System.exit(0);
    }

    public static String getAdvertisingIdSa() {
        Log.w(TAG,"getAdvertisingIdSa, advertisingId="+advertisingId);
        return advertisingId;
    }

    public static void runAdvertisingIdSa(){
        final Context context = QuavoTraActivity.getContext().getApplicationContext();
        // Returns before starting any thread when Play services does not report SUCCESS, so
        // advertisingId keeps its current value.
        if (null==context ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) {
            return;
        }

        Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                // The blocking AdvertisingIdClient lookup runs here on the background thread; on
                // failure the error is logged and the previous ID is kept.
                Context context = QuavoTraActivity.getContext().getApplicationContext();
                if (null != context )
                {
                    try
                    {
                        advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        Log.d(TAG,"runAdvertisingIdSa------, id="+advertisingId);
                    } catch (Exception e)
                    {
                        Log.e(TAG,e.getMessage(), e);
                    }
                }
            }
        });
    }

    public static  String getDrmUdidSa()
    {
        // Widevine DRM scheme UUID
        UUID uuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C527F9E6910B73L);
        MediaDrm mdrm = null;
        String drmId = null;
        // Only UnsupportedSchemeException is caught, which leaves drmId null and yields ""; the
        // MediaDrm is released in finally whether or not hashing succeeded.
        try
        {
            mdrm = new MediaDrm(uuid);
            // The raw deviceUniqueId bytes are never returned: they are hashed with SHA-256 and
            // hex-encoded, giving 64 upper-case hex characters.
            drmId = digestHexSa(mdrm.getPropertyByteArray("deviceUniqueId"), "SHA-256");
            Log.w(TAG,"getDrmUdidSa, drmId="+drmId);
        }
        catch (UnsupportedSchemeException e)
        {
            e.printStackTrace();
        }
        finally {
            if (mdrm != null) {
                mdrm.release();
            }
        }

        if (drmId == null)
        {
            Log.w(TAG,"getDrmUdidSa, drmId is null");
            return "";
        }

        return drmId;
    }

    /**
     * Hashes input with the named algorithm and returns the digest as upper-case hex, two
     * characters per byte; an unknown algorithm name gives "".
     */
    private static String digestHexSa(byte[] input, String method){
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(method);
            messageDigest.update(input);
            byte[] output = messageDigest.digest();

            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : output) {
                // %02X pads to two digits and prints a negative byte as its unsigned value, so
                // 0x0A gives "0A" and (byte) -1 gives "FF".
                stringBuilder.append(String.format("%02X", b));
            }
            return stringBuilder.toString();
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }

    public static void setPasteboardSa(final String str) {
        Log.d(TAG,"setPasteboardSa, str="+str);
        // The clipboard write runs on the UI thread 50 ms later, so a getPasteboardSa issued right
        // after this call can still see the old content.
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                Context context = QuavoTraActivity.getContext().getApplicationContext();
                if (null != context) {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    // Stored as a single plain-text item under the fixed label "Label".
                    ClipData clip = android.content.ClipData.newPlainText("Label",str);

                    clipboard.setPrimaryClip(clip);
                }
            }
        }, 50L);
    }

    public static String getPasteboardSa() {
        Context context = QuavoTraActivity.getContext().getApplicationContext();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read; a null clipboard, no clip, zero items, null text or
        // empty text all give "".
        if (null!=clipboard&&clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemCount() > 0) {
            String str = Objects.toString(clipboard.getPrimaryClip().getItemAt(0).getText(), "");
            if (!TextUtils.isEmpty(str))
            {
                Log.d(TAG,"getPasteboardSa, str="+str);
                return str;
            }
        }
        return "";
    }

    public static void showLocalShareSa(String msg,String title) {
        // A plain-text ACTION_SEND is wrapped in a chooser titled with title, so the user picks
        // the target app.
        Intent targetedShareIntent = new Intent();
        targetedShareIntent.setAction(Intent.ACTION_SEND);
        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        targetedShareIntent.setType("text/plain");
        startActivitySa(QuavoTraActivity.getContext(), Intent.createChooser(targetedShareIntent, title));
    }

    public static int getNotHeightSa()
    {
        int notchHeight = 0;
        // Before API 28 (P) no cutout is read and the height stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets windowInsets = QuavoTraActivity.getContext().getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                notchHeight = 0;
            } else if (windowInsets.getDisplayCutout() == null || windowInsets.getDisplayCutout().getBoundingRects() == null) {
                notchHeight = 0;
            } else {
                // Uses the cutout's safe top inset, in pixels.
                notchHeight = windowInsets.getDisplayCutout().getSafeInsetTop();
            }
        }
        Log.d(TAG,"notHeight:"+notchHeight);
        // Caps the result at 50: an inset of 80 returns 50, while an inset of 30 returns 30.
        if (notchHeight > 50) {
            return 50;
        }
        return notchHeight;
    }

    public static void openRatingSa() {
        // Opens this package's store page through a market: URI; when no app can handle it, a long
        // toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + QuavoTraActivity.getContext().getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
        try{
            startActivitySa(QuavoTraActivity.getContext(), goMarket);
        }catch (ActivityNotFoundException e){
            Toast.makeText(QuavoTraActivity.getContext(), " unable to find market app", Toast.LENGTH_LONG).show();
        }

    }

    public static void setFirebaseUserIdSa(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void setFirebaseMessageSa(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void recordExceptionSa(String msg) {
        // Wrapping the text in a new Exception makes Crashlytics record it as a non-fatal whose
        // stack trace is taken here.
        Exception ex = new Exception(msg);
        FirebaseCrashlytics.getInstance().recordException(ex);
    }
	
	/**
     * 保存到相册监听
     * @param callbackId
     */
    public static void setGalleryCallbackSa(int callbackId) {
        // Same replace-and-release rule as setShakeCallSa.
        if (galleryCallbackSa != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(galleryCallbackSa);
            galleryCallbackSa = -1;
        }
        galleryCallbackSa = callbackId;
    }
    
    /**
     * path is a full file path. The gallery callback gets 0 when the file is missing or the
     * insert throws FileNotFoundException or saves nothing, and 1 otherwise.
     */
    public static void saveImgToGallerySa(String path, String title){
        File file = new File(path);
        if (!file.exists()) {
            Log.d(TAG, "saveImgToGallerySa, 图片不存在, path=" + path);
            callSaveGallerySa(0);
            return;
        }

        try {
            String saved = MediaStore.Images.Media.insertImage(QuavoTraActivity.getContext().getApplicationContext().getContentResolver(), file.getAbsolutePath(), title, null);
            // Also asks the media scanner to index the original file; this broadcast is sent
            // whether or not insertImage stored a copy.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            QuavoTraActivity.getContext().getApplicationContext().sendBroadcast(intent);
            // insertImage returns the new image's URI string, or null when nothing was saved,
            // which maps to 0.
            callSaveGallerySa(saved != null ? 1 : 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callSaveGallerySa(0);
        }
    }
    
    /**
     * Sends "1" or "0" to Lua by the same two-step runOnResumed then runOnGLThread path as the
     * other callbacks; ignored when no gallery handle is set.
     */
    public static void callSaveGallerySa(final int isSuc) {
        if (galleryCallbackSa == -1) {
            return;
        }

        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(galleryCallbackSa, String.valueOf(isSuc));
                    }
                });
            }
        });
    }

    public static void goIntentSettingSa()
    {
        // Opens the system app-details settings screen for this package; any launch failure is
        // only logged.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", QuavoTraActivity.getContext().getPackageName(), null));
        try {
            startActivitySa(QuavoTraActivity.getContext(), localIntent);
        }
        catch (Exception ex){
            Log.d(TAG, "goIntentSettingSa, error=" + ex.getMessage());
        }
    }

    public static String getDeviceIdSa()
    {
        // Always returns an empty string.
        return "";
    }

    /**
     * Every activity launch in this class passes through here: a null intent is ignored, otherwise
     * the intent goes to BrandSafetyUtils.detectAdClick and is then started on the given activity.
     * Exceptions from startActivity reach the caller, which is how openRatingSa catches
     * ActivityNotFoundException.
     */
    public static void startActivitySa(QuavoTraActivity quavoTraActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/lua/QuavoTraActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        quavoTraActivity.startActivity(intent);
    }

}
