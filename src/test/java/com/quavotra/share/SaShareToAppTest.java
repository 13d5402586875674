/*
 * Checks which intent each Lua share call starts and what it carries. Text goes straight to an
 * installed package, or through a chooser otherwise; images go to an installed package only, or
 * through a chooser when no package is named. File paths turn into content URIs of the app's
 * FileProvider. Other tests cover copying a raw resource once, copying an empty stream, opening a
 * URL, and handing the launch data to Lua whichever of intent and callback comes first. sent()
 * settles, then pops the next started activity.
 */
package com.quavotra.share;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import com.joj.quavotra.R;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import org.cocos2dx.lua.LuaHarness;
import org.cocos2dx.lua.QuavoTraActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SaShareToAppTest extends LuaHarness {
    /**
     * Content URI prefix of the app's provider; the asserts show files-dir paths mapped under
     * files/ and cache-dir paths under cache/.
     */
    private static final String FP = "content://com.joj.quavotra.fileprovider/";

    @Before
    public void forgetRoots() { // FileProvider caches the roots of the test that used it first
        // The cache is replaced with an empty map, so the next URI lookup reads the roots again
        // from the current activity.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Settles first so that starts posted to a looper have happened; returns null when nothing was
     * started.
     */
    private Intent sent() {
        settle();
        return nextStarted();
    }

    /**
     * Asserts the chooser wrapper and hands back the wrapped SEND intent for the caller's checks.
     */
    private static Intent chooser(Intent i) {
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String stream(Intent i) {
        // The stream extra is a Uri; its string form is compared with FP plus the mapped path.
        return i.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    public void opensFacebookPage() {
        SaShareToAppBridge.shareToFbInfoSa("quav");
        Intent i = sent();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Without the Facebook app installed, the page opens as a plain web URL.
        assertEquals("https://www.facebook.com/quav", i.getDataString());
        installPackage("com.facebook.katana", 3002849);
        SaShareToAppBridge.shareToFbInfoSa("quav");
        assertEquals("fb://page/quav", sent().getDataString());
        installPackage("com.facebook.katana", 3002850);
        SaShareToAppBridge.shareToFbInfoSa("quav");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/quav", sent().getDataString());
    }

    @Test
    public void sharesTextToAppOrChooser() {
        installPackage("com.chat", 1);
        // For an installed package the SEND intent is aimed at it directly, with the text and
        // text/plain type.
        SaShareToAppBridge.shareToSpecificInfoSa("com.chat", "hi");
        Intent i = sent();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.chat", i.getPackage());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", i.getType());
        // For a package that is not installed the same text goes out through a chooser instead.
        SaShareToAppBridge.shareToSpecificInfoSa("com.none", "yo");
        i = chooser(sent());
        assertEquals("yo", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", i.getType());
    }

    @Test
    public void sharesImageOnlyToInstalledApp() {
        installPackage("com.chat", 1);
        // The file need not exist, since only its path is turned into a content URI.
        String path = activity.getFilesDir() + "/a.png";
        SaShareToAppBridge.shareToSpecificImgSa("com.chat", path);
        Intent i = sent();
        assertEquals("com.chat", i.getPackage());
        assertEquals(FP + "files/a.png", stream(i));
        assertEquals("image/*", i.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        SaShareToAppBridge.shareToSpecificAppSa("com.chat", path, "hi");
        i = sent();
        assertEquals("com.chat", i.getPackage());
        assertEquals(FP + "files/a.png", stream(i));
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        // Neither image call starts anything for a missing package; a single sent() after both
        // calls proves that nothing was queued.
        SaShareToAppBridge.shareToSpecificImgSa("com.none", path);
        SaShareToAppBridge.shareToSpecificAppSa("com.none", path, "hi");
        assertNull(sent());
    }

    @Test
    public void sharesImageThroughChooser() {
        String path = activity.getCacheDir() + "/b.png";
        // With no target package an image always goes through a chooser, with the same content URI
        // and image type.
        SaShareToAppBridge.shareToOtherImgSa(path);
        Intent i = chooser(sent());
        assertEquals(FP + "cache/b.png", stream(i));
        assertEquals("image/*", i.getType());
        SaShareToAppBridge.shareToOtherAppSa(path, "hi");
        i = chooser(sent());
        assertEquals(FP + "cache/b.png", stream(i));
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiesRawFileOnce() throws Exception {
        File dir = new File(activity.getFilesDir(), "img"), f = new File(dir, "share_img.png");
        // The name selects raw resource share_img, and its bytes are written to dir/share_img.png.
        SaShareToAppBridge.copyFilesFromRawSa("share_img.png", dir.getPath());
        settle();
        byte[] raw = activity.getResources().openRawResource(R.raw.share_img).readAllBytes();
        assertTrue(raw.length > 0);
        assertArrayEquals(raw, Files.readAllBytes(f.toPath()));
        // One byte overwrites the copy; a second copy call leaves it in place, so an existing file
        // is not written again.
        Files.write(f.toPath(), new byte[] {1});
        SaShareToAppBridge.copyFilesFromRawSa("share_img.png", dir.getPath());
        settle();
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void copiesEmptyFile() throws Exception {
        File empty = new File(activity.getCacheDir(), "empty"), f = new File(activity.getFilesDir(), "copy");
        assertTrue(empty.createNewFile());
        FileInputStream in = new FileInputStream(empty);
        // The copy runs on its own daemon thread with a ten-second join, so a copy that never
        // returns on a zero-length stream fails the assert below instead of hanging the run.
        Thread copy = new Thread(() -> QuavoTraActivity.getShareToAppSa().readInputStreamSa(f.getPath(), in));
        copy.setDaemon(true);
        copy.start();
        copy.join(10000);
        assertFalse(copy.isAlive());
        assertTrue(f.exists());
        // A zero-byte input still creates the output file, with length 0.
        assertEquals(0, f.length());
    }

    @Test
    public void opensUrlInViewer() {
        SaShareToAppBridge.openRawWebViewSa("https://q.com/r");
        Intent i = sent();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://q.com/r", i.getDataString());
    }

    @Test
    public void luaHearsOpeningDataInEitherOrder() {
        SaShareToAppPlugin.setInfoByIntentSa(601);
        // The callback is registered first, so data from a new intent reaches id 601 after
        // settling.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quav://a")));
        settle();
        assertEquals("quav://a", lastLua(601));
        Robolectric.buildActivity(QuavoTraActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("quav://b"))).setup();
        settle();
        SaShareToAppPlugin.setInfoByIntentSa(602);
        settle();
        assertEquals("quav://b", lastLua(602));
    }
}
