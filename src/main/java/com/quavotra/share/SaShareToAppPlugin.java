/*
 * Turns share requests into Android intents that carry text, an image, or both, sent either to one
 * named package or through a system chooser, plus view intents for a page id or any URL. Requests
 * for a named package first check that the package is installed: the text variant then falls back
 * to the chooser, while the image variants just return. Image paths become content URIs through
 * FileProvider from Android N on, and file URIs before that. Separately, one pending share string
 * and one Lua callback handle live in static fields, and the string is delivered on the GL thread
 * once both are set. Raw resources can also be copied to a directory on disk, with targets that
 * already exist skipped.
 */
package com.quavotra.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quavotra.common.Cocos2dxActivityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.QuavoTraActivity;

/**
 * Builds Android share and view intents and starts them from QuavoTraActivity.getContext(). The
 * pending share info and the Lua callback handle are static, so every instance shares one pair.
 */
public class SaShareToAppPlugin {

    private static final String TAG = SaShareToAppPlugin.class.getSimpleName();
    /**
     * -1 means no Lua callback is registered. Any other value is a handle that is released before
     * it is replaced.
     */
    private static int getInfoByIntentSa = -1;
    /**
     * The value is kept after delivery, so each later listener registration delivers the last info
     * again. Null means there is nothing to deliver.
     */
    private static String shareInfoSa = null;

    /**
     * Delivery waits until a listener exists, so calling this before or after setInfoByIntentSa
     * both end in a delivery once both values are set.
     */
    public void setShareInfo(String info) {
        shareInfoSa = info;
        callGetInfoByIntentSa(shareInfoSa);
    }

    /**
     * Registers the Lua callback that receives the share info, releasing any previous one.
     */
    public static void setInfoByIntentSa(final int listener) {
        Log.d(TAG, "setInfoByIntentSa" + listener);
        if (getInfoByIntentSa != -1) {
            Log.d(TAG, "release lua function" + getInfoByIntentSa);
            // The old handle is released before it is overwritten, so the previous Lua function is
            // not kept alive by this class.
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getInfoByIntentSa);
            getInfoByIntentSa = -1;
        }
        getInfoByIntentSa = listener;
        // Delivers any info that was stored before this listener registered.
        callGetInfoByIntentSa(shareInfoSa);
    }

    /**
     * The null check reads the static field, while the string sent to Lua is the info argument.
     * Both callers pass shareInfoSa.
     */
    private static void callGetInfoByIntentSa(final String info) {
        if (getInfoByIntentSa == -1) {
            Log.d(TAG, "callGetInfoByIntentSa " + "getInfoByIntentSa:" + getInfoByIntentSa);
            return;
        }

        if (shareInfoSa == null) {
            Log.d(TAG, "callGetInfoByIntentSa " + "shareInfoSa:" + shareInfoSa);
            return;
        }
        Log.d(TAG, "callGetInfoByIntentSa, " + "shareInfoSa:" + shareInfoSa);

        // With no activity context nothing is scheduled and nothing is retried here. The info
        // stays in shareInfoSa until the next setShareInfo or listener registration.
        if (QuavoTraActivity.getContext() != null) {
            // Waits until the activity is resumed, then moves to the GL thread with a 50 ms delay,
            // and the Lua bridge call is made there.
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                        public void run() {
                            Log.d(TAG, "delay, call lua function getInfoByIntentSa" +
                                    getInfoByIntentSa + " ,info:" + info);
                            // getInfoByIntentSa is read when this runs, so if a newer listener
                            // registered in the meantime, the string goes to that newer handle.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getInfoByIntentSa, info);
                        }
                    }, 50);
                }
            });
        }
    }

    /**
     * pageId is appended to every URL form. The installed app's version code picks one of two app
     * URL schemes, and a missing package falls back to the web URL.
     */
    public void shareToFbInfoSa(String pageId) {

        String fbUrl = null;
        try {
            //Check if Facebook app is installed,  using intent check version
            int versionCode = QuavoTraActivity.getContext().getPackageManager().getPackageInfo
                    ("com.facebook.katana", 0).versionCode;
            Log.d(TAG, "versionCode=" + versionCode);

            if (versionCode >= 3002850) {
                fbUrl = "fb://facewebmodal/f?href=https://www.facebook.com/" + pageId;//using new fb url schema
            } else {
                fbUrl = "fb://page/" + pageId;//using old fb url schema
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "error message:" + e.getMessage());
            fbUrl = "https://www.facebook.com/" + pageId;//If Facebook app is NOT installed, using webpage fb url
        }
        Log.d(TAG, "fbUrl=" + fbUrl);
        // startActivity sits outside any try, so an ActivityNotFoundException for this URL reaches
        // the caller. The share methods below catch every exception instead.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fbUrl));
        QuavoTraActivity.getContext().startActivity(intent);
    }

    /**
     * Returns the package of the first text/plain ACTION_SEND handler whose lowercased package or
     * activity name contains packageName, or null if none does. Only the candidates are
     * lowercased, so an argument with upper-case letters finds no match. For example, "mail"
     * matches a handler in com.example.mail.
     */
    private String getFullPackageNameSa(String packageName) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        List<ResolveInfo> resInfo;
        // On M and later, MATCH_ALL asks the platform not to filter the results. Earlier levels
        // pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "getFullPackageNameSa SDK");
            resInfo = QuavoTraActivity.getContext().getPackageManager().
                    queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } else {
            Log.d(TAG, "getFullPackageNameSa other");
            resInfo = QuavoTraActivity.getContext().getPackageManager().
                    queryIntentActivities(intent, 0);
        }

        Log.d(TAG, "getFullPackageNameSa = " + packageName + ", resInfo:" + resInfo.isEmpty());
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Log.d(TAG, "getFullPackageNameSa, info:" + info.activityInfo.packageName);

                if (info.activityInfo.packageName.toLowerCase().contains(packageName) ||
                        info.activityInfo.name.toLowerCase().contains(packageName)) {
                    return info.activityInfo.packageName;
                }
            }
        }
        return null;
    }

    public void shareToSpecificInfoSa(String packName, String info) {
        // An empty or uninstalled package falls back to the chooser with the same text. The image
        // variants below just return in that case.
        if (!isCheckHasAppSa(packName)) {
            Log.d(TAG, "shareToSpecificInfoSa, 1 not has this app, packname=" + packName);
            shareToOtherInfoSa(info);
            return;
        }
        Log.d(TAG, "shareToSpecificInfoSa, "
                + "packName=" + packName + ", info=" + info);
        try {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);

            share_intent.setPackage(packName);

            share_intent.putExtra(Intent.EXTRA_TEXT, info);
            // The text goes in both EXTRA_TEXT and an "info" extra, so a receiver reading either
            // key gets it.
            share_intent.putExtra("info", info);

            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share_intent.setType("text/plain");
            // Any exception, including no activity handling the intent, is printed and swallowed.
            QuavoTraActivity.getContext().startActivity(share_intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns with no fallback and no share when packName is empty or not installed.
     */
    public void shareToSpecificImgSa(String packName, String imgPath) {
        if (!isCheckHasAppSa(packName)) {
            Log.d(TAG, "shareToSpecificImgSa, 1 not has this app, packname=" + packName);
            return;
        }
        Log.d(TAG, "shareToSpecificImgSa, "
                + "packName=" + packName + ", message=" + imgPath);
        try {
            Uri imgUri = null;
            File file = new File(imgPath);
            Log.d(TAG, "imgFile:" + file.toString());

            // From N on, sharing a file: URI outside the app throws FileUriExposedException, so
            // FileProvider builds a content URI. The authority must match a provider declared in
            // the manifest, and the file must lie under its configured paths. Otherwise
            // getUriForFile throws IllegalArgumentException, which the catch swallows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(QuavoTraActivity.getContext(),
                        "com.joj.quavotra.fileprovider", file);
            } else {
                imgUri = Uri.fromFile(file);
            }
            Log.d(TAG, "imgFile:" + imgUri.toString());

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);

            share_intent.setPackage(packName);
            //share Image
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            // The read grant lets the target app open the content URI.
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share_intent.setType("image/*");
            QuavoTraActivity.getContext().startActivity(share_intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the image-only variant with info added as EXTRA_TEXT, and also returns silently
     * when the package is missing.
     */
    public void shareToSpecificAppSa(String packName, String imgPath, String info) {
        if (!isCheckHasAppSa(packName)) {
            Log.d(TAG, "shareToSpecificAppSa, 1 not has this app, packname=" + packName);
            return;
        }
        Log.d(TAG, "shareToSpecificAppSa, "
                + "packName=" + packName + ", message=" + imgPath + ", info=" + info);
        try {
            Uri imgUri = null;
            File file = new File(imgPath);
            Log.d(TAG, "imgFile:" + file.toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(QuavoTraActivity.getContext(),
                        "com.joj.quavotra.fileprovider", file);
            } else {
                imgUri = Uri.fromFile(file);
            }
            Log.d(TAG, "imgFile:" + imgUri.toString());

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);

            share_intent.setPackage(packName);
            //share Text
            share_intent.putExtra(Intent.EXTRA_TEXT, info);
            //share Image
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share_intent.setType("image/*, text/plain");
            QuavoTraActivity.getContext().startActivity(share_intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No package is set, so the chooser titled "shared" lists every text/plain receiver for the
     * user to pick from.
     */
    public void shareToOtherInfoSa(String info) {

        try {
            Log.d(TAG, "shareToOtherAppSa, "
                    + "info=" + info);

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);

            //share Text
            share_intent.putExtra(Intent.EXTRA_TEXT, info);

            // The flag goes on the wrapped intent, not on the chooser intent that createChooser
            // returns.
            share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.setType("text/plain");

            QuavoTraActivity.getContext().startActivity(
                    Intent.createChooser(share_intent, "shared"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToOtherImgSa(String imgPath) {

        try {
            File file = new File(imgPath);
            Uri imgUri = null;

            Log.d(TAG, "imgFile:" + file.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(QuavoTraActivity.getContext(),
                        "com.joj.quavotra.fileprovider", file);
            } else {
                imgUri = Uri.fromFile(file);
            }
            Log.d(TAG, "shareToOtherImgSa, imgFile:" + imgUri.toString());

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);

            //share Image
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);

            share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.setType("image/*");

            QuavoTraActivity.getContext().startActivity(
                    Intent.createChooser(share_intent, "shared"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the image at imgPath together with the text info through the chooser.
     */
    public void shareToOtherAppSa(String imgPath, String info) {

        try {
            Uri imgUri = null;
            File file = new File(imgPath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(QuavoTraActivity.getContext(),
                        "com.joj.quavotra.fileprovider", file);
            } else {
                imgUri = Uri.fromFile(file);
            }
            Log.d(TAG, "shareToOtherAppSa, imgFile:" + imgUri.toString());

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);


            //share Text
            share_intent.putExtra(Intent.EXTRA_TEXT, info);
            //share Image
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);

            share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.setType("image/*, text/plain");

            QuavoTraActivity.getContext().startActivity(
                    Intent.createChooser(share_intent, "shared"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty packName returns false without a lookup. Otherwise the package must be
     * installed and visible to this app for getPackageInfo to succeed.
     */
    private boolean isCheckHasAppSa(String packName) {

        if (TextUtils.isEmpty(packName)) {
            Log.d(TAG, "isCheckHasAppSa, pakcname is nill");
            return false;
        }

        try {
            QuavoTraActivity.getContext().getPackageManager().
                    getPackageInfo(packName, 0);
            Log.d(TAG, "isCheckHasAppSa is Ok");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void copyShareRawSa(String fileName, String path) {

        Log.d(TAG, "copySharesCOPA");
        // The raw resource is named like the file without its extension: "share_img.png" is
        // R.raw.share_img.
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: ".nomedia" is looked up as
        // ".nomedia", and "a.b.png" as "a.b". A null fileName throws NullPointerException here.
        String resName = dot > 0 ? fileName.substring(0, dot) : fileName;
        int resId = QuavoTraActivity.getContext().getResources().getIdentifier(resName, "raw",
                QuavoTraActivity.getContext().getPackageName());
        // getIdentifier returns 0 when no raw resource has that name, and then nothing is copied.
        if (resId == 0) {
            Log.d(TAG, "copyShareRawSa, no raw resource " + resName);
            return;
        }
        // The copy keeps the full file name, extension included, inside path.
        copyFilesFromRawSa(resId, fileName, path);
    }

    /**
     * The directory chain is created if needed. The result of mkdirs is not checked, so a
     * directory that could not be made shows up later as a printed FileNotFoundException.
     */
    public void copyFilesFromRawSa(int resId, String fileName, String path) {

        // The stream is closed by the try-with-resources in readInputStreamSa, not here.
        InputStream raw = QuavoTraActivity.getContext().getResources().openRawResource(resId);

        File myDir = new File(path);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        readInputStreamSa(path + File.separator + fileName, raw);
    }

    public void readInputStreamSa(String path, InputStream inputStream) {


        File file = new File(path);
        // try (inputStream) needs Java 9 or later. It closes the stream on every path, even when
        // the file already exists and nothing is read.
        try (inputStream) {
            // An existing file is left as it is, so a changed resource never replaces an earlier
            // copy.
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                // The buffer holds available() bytes but never fewer than 1024: available() of 300
                // gives 1024, and 50000 gives 50000. The loop ends only when read returns -1 at
                // end of stream.
                byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
                int length = -1;

                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

                fos.flush();
                fos.close();
                Log.d(TAG, "readInputStreamSa success");
            }
        } catch (FileNotFoundException e) {
            // This is thrown when the output file cannot be opened, for example when the directory
            // is missing, so no file was created and there is nothing to delete.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy would be kept as it is, since existing files are skipped.
            file.delete();
        }
    }

    /**
     * A null url makes Uri.parse throw, and a URL with no activity to view it makes startActivity
     * throw. Both end in the catch, which only prints the trace.
     */
    public void openRawWebViewSa(String url) {

        try {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            QuavoTraActivity.getContext().startActivity(intent);
            Log.d(TAG, "openRawWebViewSa is Ok");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
