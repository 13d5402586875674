/*
 * Covers the static Lua calls of SaLuaCallManager on a launched activity. These include battery
 * and shake events forwarded to callbacks, the emulator check, device and launch values, and the
 * advertising and DRM ids. The clipboard, share, store and settings intents, vibration,
 * Crashlytics forwarding and gallery saves are covered too. Two shadows, enabled per test through
 * Config, supply the MediaDrm property and the image insertion Robolectric lacks. Event tests
 * register a callback id, trigger the event, settle, and read the values Lua got from the log.
 */
package org.cocos2dx.lua;

import static java.util.Arrays.asList;
import static org.cocos2dx.lua.SaLuaCallManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class SaLuaCallManagerTest extends LuaHarness {
    /** The device's Widevine id, which Robolectric lacks. */
    @Implements(MediaDrm.class)
    public static class Drm {
        @Implementation
        protected byte[] getPropertyByteArray(String name) {
            // Returns the bytes of abc only for the deviceUniqueId property and null for any
            // other, which fixes the digest expected below.
            return "deviceUniqueId".equals(name) ? "abc".getBytes() : null;
        }
    }

    /** The device's media store, whose image decoding Robolectric lacks. */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String title, String d)
                throws FileNotFoundException {
            // A missing path throws and an existing one gets a fixed content URI, so a gallery
            // save can fail or succeed depending on the file.
            if (!new File(path).exists()) throw new FileNotFoundException(path);
            return "content://media/external/images/media/1";
        }
    }

    /**
     * Adds a sensor of the given type to the activity's SensorManager and returns the shadow used
     * to send events to its listeners.
     */
    private ShadowSensorManager sensors(int type) {
        ShadowSensorManager s = shadowOf((SensorManager) activity.getSystemService(SensorManager.class));
        s.addSensor(ShadowSensor.newInstance(type));
        return s;
    }

    private void battery(int level, int scale) {
        // Level and scale travel as extras, and settle lets the registered receiver handle the
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        settle();
    }

    @Test
    public void batteryChangeReachesLuaWhileTheActivityExists() {
        setBatteryCallbackIdSa(501);
        // 30 out of 60 gives 50 percent, sent to Lua as the string 50.
        battery(30, 60);
        assertEquals(asList("50"), lua(501));
        // Neither the zero-scale broadcast nor the one after destroy changes anything: Lua still
        // has only 50, and the stored level stays 50.
        battery(5, 0);
        controller.pause().stop().destroy();
        battery(10, 100);
        assertEquals(asList("50"), lua(501));
        assertEquals(50, getBatteryLevelSa());
    }

    /**
     * An accelerometer event with acceleration x on the first axis and zero on the other two.
     */
    private static void shake(ShadowSensorManager s, float x) {
        Sensor a = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        s.sendSensorEventToListeners(SensorEventBuilder.newBuilder(a, new float[] {x, 0, 0}).build());
    }

    @Test
    public void shakeReachesLuaOnlyWhileOpen() {
        ShadowSensorManager s = sensors(Sensor.TYPE_ACCELEROMETER);
        // Pausing and resuming after the sensor was added lets the resume path register the
        // listener with it.
        controller.pause().resume();
        setShakeCallSa(502);
        openShakeSa();
        // An x of 12 is below the shake threshold, so nothing reaches Lua.
        shake(s, 12);
        settle();
        assertNull(lastLua(502));
        shake(s, 25);
        shake(s, 25); // within the second: dropped
        settle();
        // settle moves the main clock on by four seconds, so this shake is past the one-second gap
        // and counts again.
        shake(s, 25);
        settle();
        assertEquals(asList("1", "1"), lua(502));
        // After closing, shakes no longer reach Lua, though the listener stays registered until
        // pause.
        closeShakeSa();
        shake(s, 25);
        settle();
        assertEquals(2, lua(502).size());
        controller.pause();
        // Pausing removes the listener from the SensorManager.
        assertTrue(s.getListeners().isEmpty());
    }

    @Test
    public void simulatorCheck() {
        // The default Robolectric device, with no light sensor, counts as an emulator (1). A light
        // sensor plus a retail fingerprint, model and brand gives 0, and an emulator test-keys
        // fingerprint alone turns it back to 1.
        assertEquals(1, checkSimulatorSa());
        sensors(Sensor.TYPE_LIGHT);
        ShadowBuild.setFingerprint("samsung/a52qnsxx/a52q:14/UP1A.231005.007/A525FXXU:user/release-keys");
        ShadowBuild.setModel("SM-A525F");
        ShadowBuild.setBrand("samsung");
        assertEquals(0, checkSimulatorSa());
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:14/UE1A/1:userdebug/test-keys");
        assertEquals(1, checkSimulatorSa());
    }

    @Test
    public void deviceAndLaunchInfo() throws Exception {
        // Either 0 or 64 is accepted. Robolectric yields an empty device id and a getNotHeightSa
        // of 0, and the push id defaults to the string 0.
        assertTrue(asList(0, 64).contains(getSystemByteSa()));
        assertEquals("", getDeviceIdSa());
        assertEquals(0, getNotHeightSa());
        assertEquals("0", getGcmPushIdSa());
        // A new intent carrying pushId replaces the push id, and cleaning it sets it back to 0.
        controller.newIntent(new Intent().putExtra("pushId", "p-9"));
        assertEquals("p-9", getGcmPushIdSa());
        cleanGcmPushIdSa();
        assertEquals("0", getGcmPushIdSa());
    }

    @Test
    public void advertisingIdNeedsPlayServices() {
        runAdvertisingIdSa();
        settle();
        // With Play services installed by launch, the id has the 36-character form of lowercase
        // hex and hyphens.
        assertTrue(getAdvertisingIdSa().matches("[0-9a-f-]{36}"));
        // Clears the cached static id, so the next run's result can be seen; without Play services
        // it stays empty.
        ReflectionHelpers.setStaticField(SaLuaCallManager.class, "advertisingId", "");
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        runAdvertisingIdSa();
        settle();
        assertEquals("", getAdvertisingIdSa());
    }

    @Test
    @Config(shadows = Drm.class)
    public void drmIdIsSha256OfTheDeviceId() {
        // The expected value is the uppercase hex SHA-256 digest of the bytes abc that the Drm
        // shadow returns.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", getDrmUdidSa());
    }

    @Test
    public void clipboardRoundTrip() {
        // An empty clipboard reads as an empty string; setting goes through the looper, so the
        // test settles before reading.
        assertEquals("", getPasteboardSa());
        setPasteboardSa("code-77");
        settle();
        assertEquals("code-77", getPasteboardSa());
    }

    @Test
    public void localShareOpensChooser() {
        // The first argument becomes the shared text and the second the chooser title.
        showLocalShareSa("Join me", "Share");
        Intent c = nextStarted(), s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        assertEquals("Share", c.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("text/plain", s.getType());
        assertEquals("Join me", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeAndSettingsPages() {
        // The store page uses a market URI with the app's package, and the settings page uses a
        // package: URI.
        openRatingSa();
        Intent i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.joj.quavotra", i.getDataString());
        goIntentSettingSa();
        i = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:com.joj.quavotra", i.getDataString());
        // From here a start that resolves to no activity fails; rating then shows a toast with
        // that exact text, leading space included, and the settings call starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openRatingSa();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        goIntentSettingSa();
        assertNull(nextStarted());
    }

    @Test
    public void vibratesWhereTheDeviceCan() {
        // The vibrator handed out is the activity's system Vibrator, so its shadow sees the calls.
        assertSame(activity.getSystemService(Vibrator.class), QuavoTraActivity.getVibrator());
        ShadowVibrator v = shadowOf(QuavoTraActivity.getVibrator());
        // Without vibration hardware the call does nothing; with it the device vibrates for the
        // given 200 ms.
        v.setHasVibrator(false);
        openVibrator(200);
        assertFalse(v.isVibrating());
        v.setHasVibrator(true);
        openVibrator(200);
        assertTrue(v.isVibrating());
        assertEquals(200, v.getMilliseconds());
    }

    @Test
    public void crashReportsReachCrashlytics() {
        // The three calls land in order under the FirebaseCrashlytics tag: the user id, the
        // message, then a throwable carrying the given text.
        setFirebaseUserIdSa("u-1");
        setFirebaseMessageSa("m-1");
        recordExceptionSa("e-1");
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        assertEquals("setUserId: u-1", l.get(0).msg);
        assertEquals("log: m-1", l.get(1).msg);
        assertEquals("e-1", l.get(2).throwable.getMessage());
    }

    @Test
    @Config(shadows = Media.class)
    public void gallerySavesOnlyAnExistingImage() throws Exception {
        setGalleryCallbackSa(503);
        File f = new File(activity.getFilesDir(), "shot.png");
        saveImgToGallerySa(f.getPath(), "shot");
        settle();
        Files.write(f.toPath(), new byte[] {1});
        saveImgToGallerySa(f.getPath(), "shot");
        settle();
        assertEquals(asList("0", "1"), lua(503));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(f).toString(), scan.getDataString());
    }
}
