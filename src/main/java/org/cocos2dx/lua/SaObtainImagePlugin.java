/*
 * Lets Lua scripts pick a JPEG or PNG image from the device, crop it with uCrop and get back the
 * cropped file's path as a string. Each of openGallerySa and openUpGallerySa stores the Lua
 * callback in the shared lua_id_gallery and opens a system chooser with its own request code.
 * onActivityResultSa turns a pick result into a crop request: it builds the cropJson settings for
 * that code and applies them through basisJsonConfig, then advancedJsonConfig. When the crop
 * result arrives, the path is sent to the one stored callback.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.quavotra.common.Cocos2dxActivityUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class SaObtainImagePlugin {
    private static final String TAG = SaObtainImagePlugin.class.getSimpleName();
    /**
     * The two pick codes decide which crop settings are built. CROP_REQUEST_CODE marks the crop
     * screen's own result.
     */
    private static final int UP_LOAD_IMG_CODE = 9634577;
    private static final int PICK_REQUEST_CODE = 9634579;
    private static final int CROP_REQUEST_CODE = 9634578;

    /**
     * -1 means no callback is held. Both open methods overwrite this one slot, so only the most
     * recent Lua caller gets the reply.
     */
    private static int lua_id_gallery = -1;
    /**
     * Shared static state is rebuilt just before each crop starts. The settings always match the
     * request code being handled.
     */
    private static JSONObject cropJson;

    /**
     * A previous callback is released before the new one is stored, so one Lua function is held at
     * a time.
     */
    public static void openGallerySa(int functionId) {
        if(lua_id_gallery != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(lua_id_gallery);
            lua_id_gallery = -1;
        }
        lua_id_gallery = functionId;
        if(isSDCARDMountedSa()) {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            // The chooser is launched from a runnable posted 50 ms later through
            // runOnUiThreadDelay, with PICK_REQUEST_CODE so the result is routed to the 250-pixel
            // crop settings.
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Intent chooser = Intent.createChooser(intent, "select image");
                    Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/lua/QuavoTraActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                    BrandSafetyUtils.detectAdClick(chooser, "org.coco2dx");
                    QuavoTraActivity.getContext().startActivityForResult(
                            chooser,
                            PICK_REQUEST_CODE);
                }
            }, 50);
        } else {
            Log.d(TAG, "SD Card is not found");
            // This is false only when the caller passed -1, because the slot was just set to
            // functionId.
            if(lua_id_gallery != -1) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_id_gallery, "nosdcard");
            }
        }
    }

    /**
     * Handles results for both gallery requests and for the crop they start. Any other request
     * code is ignored, and a cancelled result returns without calling Lua, so the
     * callback gets no reply on cancel.
     */
    public void onActivityResultSa(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResultSa, requestCode = " + requestCode + " , resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        // Both pick codes go through the same steps. They differ only in the crop settings chosen
        // on the next lines.
        if (requestCode == PICK_REQUEST_CODE || requestCode == UP_LOAD_IMG_CODE) {
            try {
                // A missing intent or a missing Uri ends handling silently, and Lua gets no reply.
                if (data != null) {
                    Uri imgUri = data.getData();
                    Log.d(TAG, "selected image =>" + (imgUri != null ? imgUri.toString() : null) + ", requestCode=" + requestCode);
                    if (imgUri == null) {
                        return;
                    }
                    // The name has one-second resolution, so two crops started in the same second
                    // write to the same path in the app's external Pictures directory.
                    String imgFileName = String.format("sa_img_%s.jpg", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
                    File imgFile = new File(QuavoTraActivity.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), imgFileName);
                    UCrop uCrop = UCrop.of(imgUri, Uri.fromFile(imgFile));
                    if(requestCode == PICK_REQUEST_CODE) {
                        createPickJson();
                    } else {
                        createLoadJson();
                    }
                    // Ratio and size are applied first, then the options. Any exception while
                    // building or starting the crop is swallowed, so no crop appears and Lua is
                    // not called.
                    advancedJsonConfig(basisJsonConfig(uCrop, cropJson), cropJson)
                            .start(QuavoTraActivity.getContext(), CROP_REQUEST_CODE);
                }
            } catch(Exception e) { }
        } else if(requestCode == CROP_REQUEST_CODE){
            Uri imgUri = UCrop.getOutput(data);
            if(imgUri != null) {
                // The crop output Uri is turned into a file-system path by ObtainImagePath before
                // it is handed to Lua.
                final String resultPath = ObtainImagePath.getPath(QuavoTraActivity.getContext(), imgUri);
                Log.d(TAG, "CROP_REQUEST_CODE, selected image =>" + resultPath);
                // The Lua call is deferred through runOnResumed and then runOnGLThreadDelay with
                // 300 ms. The callback slot is not cleared afterwards.
                Cocos2dxActivityUtil.runOnResumed(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable()
                        {
                            public void run()
                            {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_id_gallery, resultPath);
                            }
                        }, 300);
                    }
                });
            }


        }
    }
    /**
     * These are the settings for PICK_REQUEST_CODE: a 1:1 square, output capped at 250×250, JPEG
     * quality 80, bottom controls shown and free-style cropping on.
     */
    private static void createPickJson() {
        try {
            cropJson = new JSONObject();
            cropJson.put("radio", "radio_square");
            cropJson.put("maxWidth", 250);
            cropJson.put("maxHeight", 250);
            cropJson.put("format", "radio_jpeg");
            cropJson.put("quality", 80);
            cropJson.put("hideBtmControls", false);
            cropJson.put("freeStyle", true);
        } catch (Exception e) { }
    }

    /**
     * These match createPickJson except that the cap is 600×600. They are used for
     * UP_LOAD_IMG_CODE.
     */
    private static void createLoadJson() {
        try {
            cropJson = new JSONObject();
            cropJson.put("radio", "radio_square");
            cropJson.put("maxWidth", 600);
            cropJson.put("maxHeight", 600);
            cropJson.put("format", "radio_jpeg");
            cropJson.put("quality", 80);
            cropJson.put("hideBtmControls", false);
            cropJson.put("freeStyle", true);
        } catch (Exception e) { }
    }
    /**
     * A null json returns the builder unchanged. Any JSON lookup failure is logged and leaves
     * whatever was applied up to that point.
     */
    private static UCrop basisJsonConfig(UCrop uCrop, JSONObject json) {
        if(json == null)
            return uCrop;
        try {
            // "radio_dynamic" applies no aspect ratio. Any other unknown value falls to the
            // custom-ratio branch.
            switch (json.getString("radio")) {
                //origin width / height
                case "radio_origin":
                    uCrop = uCrop.useSourceImageAspectRatio();
                    break;
                case "radio_square":
                    uCrop = uCrop.withAspectRatio(1, 1);
                    break;

                case "radio_dynamic":
                    break;

                // The inner catch only handles NumberFormatException. A missing ratioX or ratioY
                // throws JSONException, which jumps to the outer catch and so also skips the
                // max-size step.
                default://自定义比例
                    try {
                        float wRatio = (float)json.getDouble("ratioX");
                        float hRatio = (float)json.getDouble("ratioY");
                        if (wRatio > 0 && hRatio > 0) {
                            uCrop = uCrop.withAspectRatio(wRatio, hRatio);
                        }
                    } catch (NumberFormatException notNumber) {
                        Log.i(TAG, String.format("Number please: %s", notNumber.getMessage()));
                    }
                    break;
            }

            //最大尺寸
            try {
                int maxWidth = json.getInt("maxWidth");
                int maxHeight = json.getInt("maxHeight");
                // Both sides must exceed 10. With the built-in settings, 250 and 600 both pass, so
                // the cap is always applied.
                if (maxWidth > 10 && maxHeight > 10) {
                    uCrop = uCrop.withMaxResultSize(maxWidth, maxHeight);
                }
            } catch (NumberFormatException nfe) {
                Log.d(TAG, "basisConfig, number=" + nfe.getMessage());
            }

        } catch (Exception e) {
            Log.d(TAG, "basisConfig, msg=" + e.getMessage());
        }
        return uCrop;
    }

    /**
     * Options that were set before an exception are kept, and withOptions is still applied. A
     * failure at "quality" therefore leaves only the compression format set.
     */
    private static UCrop advancedJsonConfig(UCrop uCrop, JSONObject json) {
        if(json == null)
            return uCrop;

        UCrop.Options options = new UCrop.Options();
        try {
            // Every value except "radio_png", including a typo, produces JPEG.
            switch (json.getString("format")) {
                case "radio_png":
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    break;
                case "radio_jpeg":
                default:
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    break;
            }
            //图片压缩质量
            options.setCompressionQuality(json.getInt("quality"));
            // getBoolean throws if either key is absent. In that case neither the bottom-controls
            // flag nor free-style is set.
            boolean  hideBtmControls = json.getBoolean("hideBtmControls");
            boolean  freeStyleCropEnabled = json.getBoolean("freeStyle");
            //底部操作栏
            options.setHideBottomControls(hideBtmControls);
            //自由编辑
            options.setFreeStyleCropEnabled(freeStyleCropEnabled);

        } catch (Exception e) {
            Log.d(TAG, "advancedConfig, msg=" + e.getMessage());
        }
        return uCrop.withOptions(options);
    }

    /**
     * This does the same as openGallerySa but uses UP_LOAD_IMG_CODE, which selects the 600-pixel
     * crop settings when the result comes back.
     */
    public static void openUpGallerySa(int functionId) {
        if(lua_id_gallery != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(lua_id_gallery);
            lua_id_gallery = -1;
        }
        lua_id_gallery = functionId;
        if(isSDCARDMountedSa()) {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Intent chooser = Intent.createChooser(intent, "select image");
                    Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/lua/QuavoTraActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                    BrandSafetyUtils.detectAdClick(chooser, "org.coco2dx");
                    QuavoTraActivity.getContext().startActivityForResult(
                            chooser,
                            UP_LOAD_IMG_CODE);
                }
            }, 50);
        } else {
            Log.d(TAG, "SD Card is not found");
            if(lua_id_gallery != -1) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_id_gallery, "nosdcard");
            }
        }
    }

    private static boolean isSDCARDMountedSa()
    {
        String status = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts. A read-only or removed card returns false, and Lua receives
        // "nosdcard".
        if (status.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }
}
