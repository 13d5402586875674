/* Stand-in for the Facebook SDK's ShareDialog (not the real library): opens a stand-in share
 * screen with startActivityForResult, the link or the image uris as extras; its answer, handed to
 * CallbackManager.onActivityResult, reaches the registered FacebookCallback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

import standin.StandIns;

/**
 * Sends an intent with this stub's own action and extras to a screen the project supplies, instead
 * of opening the Facebook app or web dialog as the SDK does; the answer comes back through
 * CallbackManager to the registered callback.
 */
public final class ShareDialog implements Sharer {

    private static final String TAG = "FbShareStub";

    /** Request code of the share screen (CallbackManagerImpl's Share offset). */
    public static final int REQUEST_CODE = 0xface + 1;
    /** Action of the share screen's intent. */
    public static final String ACTION_SHARE = "com.facebook.stub.action.SHARE";
    /** Share intent of a link post: the link (String). */
    public static final String EXTRA_LINK = "com.facebook.stub.extra.LINK";
    /** Share intent of a photo post: the photos' uris (String ArrayList). */
    public static final String EXTRA_IMAGE_URIS = "com.facebook.stub.extra.IMAGE_URIS";
    /** Result: the post id (optional; computed when absent). */
    public static final String EXTRA_POST_ID = "com.facebook.stub.extra.POST_ID";
    /** Result: an error message; its presence makes the answer an error. */
    public static final String EXTRA_ERROR = "com.facebook.stub.extra.ERROR";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onShareResult(resultCode, data, callback);
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        try {
            if (content instanceof ShareLinkContent) {
                if (content.getContentUrl() == null) {
                    throw new FacebookException("ShareLinkContent has no content url");
                }
                intent.putExtra(EXTRA_LINK, content.getContentUrl().toString());
            } else if (content instanceof SharePhotoContent) {
                intent.putStringArrayListExtra(EXTRA_IMAGE_URIS,
                        photoUris((SharePhotoContent) content));
            } else {
                throw new FacebookException("Unsupported share content: " + content);
            }
        } catch (final FacebookException e) {
            Log.d(TAG, "share not shown: " + e.getMessage());
            final FacebookCallback<Sharer.Result> failed = callback;
            if (failed != null) {
                StandIns.post(new Runnable() {
                    @Override
                    public void run() {
                        failed.onError(e);
                    }
                });
            }
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private ArrayList<String> photoUris(SharePhotoContent content) {
        ArrayList<String> uris = new ArrayList<String>();
        for (SharePhoto photo : content.getPhotos()) {
            Uri uri = photo.getImageUrl();
            if (uri != null) {
                String scheme = uri.getScheme();
                if ((scheme == null || "file".equals(scheme))
                        && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
                    throw new FacebookException("Image file does not exist: " + uri);
                }
                uris.add(uri.toString());
            } else {
                throw new FacebookException("SharePhoto has no image url");
            }
        }
        if (uris.isEmpty()) {
            throw new FacebookException("SharePhotoContent has no photos");
        }
        return uris;
    }

    private static void onShareResult(int resultCode, Intent data,
            FacebookCallback<Sharer.Result> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected share result code " + resultCode));
        } else {
            // When the screen gives no post id, one is made up from the current user and the time,
            // whereas the SDK passes on only the id that the share answer carries.
            String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
            callback.onSuccess(new Sharer.Result(postId != null ? postId : computePostId()));
        }
    }

    /** "userId_time" for a logged-in user, else just the time the post was made. */
    private static String computePostId() {
        String time = String.valueOf(System.currentTimeMillis());
        AccessToken token;
        try {
            token = AccessToken.getCurrentAccessToken();
        } catch (FacebookException notInitialized) {
            token = null;
        }
        return token == null ? time : token.getUserId() + "_" + time;
    }
}
