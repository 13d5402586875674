/*
 * Drives the Facebook SDK for login, sharing and app requests, and reports login, share and
 * request lookup outcomes to Lua through SaFacebookBridge. onCreate must run first. It initializes
 * the SDK and creates the CallbackManager that the login callback, each share dialog and
 * onActivityResult share. A login either reuses the current AccessToken or opens the SDK login,
 * and both routes end in fetchUserInfoSa. That method sends a JSON string with token, user id and
 * expiry, or a failure string. When reading the response code throws, the login is retried through
 * a Timer after loginTimeout, until curLoginCount reaches loginCount.
 */
package com.quavotra.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quavotra.common.Cocos2dxActivityUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lua.QuavoTraActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SaFacebookPlugin {

	private static final String TAG = "SaFacebookPlugin";

	private Timer loginTimer = null;
	/**
	 * Counts failed fetch attempts since the last resetLoginCountSa, and is compared against
	 * loginCount.
	 */
	private int curLoginCount = 0;
	/**
	 * With 3, the first and second failures each schedule a retry, and the third reports "failed"
	 * to Lua.
	 */
	private int loginCount = 3;
	/**
	 * Delay in milliseconds passed to Timer.schedule before a retry.
	 */
	private int loginTimeout = 5000;

	private CallbackManager callbackManager = null;
	/**
	 * Saved and restored under PENDING_ACTION_BUNDLE_KEY across activity recreation. A login
	 * cancel and authorization errors reset it to NONE.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.joj.quavotra:PendingAction";

	private enum PendingAction {
		NONE,
		LOGIN,
		INVITE,
		GET_REQUEST_ID,
		INVITABLE_FRIENDS,
		SHARE_FEED
	}

	public SaFacebookPlugin() {
		curLoginCount = 0;
	}

	public void onCreate(final Bundle savedInstanceState)
	{
		// Uses the application context, so QuavoTraActivity.getContext() must be non-null when
		// onCreate runs.
		FacebookSdk.sdkInitialize(QuavoTraActivity.getContext().getApplicationContext());

		callbackManager = CallbackManager.Factory.create();

		// One login callback serves the plugin's lifetime. Its results arrive only when
		// onActivityResult forwards the login activity's result to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "Login success, accessToken:" + loginResult.getAccessToken());
						if (loginResult.getAccessToken() != null) {
							fetchUserInfoSa(loginResult.getAccessToken());
						}
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "Login Cancel!");
						if (pendingAction != PendingAction.NONE) {
							pendingAction = PendingAction.NONE;
						}
						SaFacebookBridge.callLuaFbLoginSa("canceled",false);
					}

					@Override
					public void onError(FacebookException e) {
						Log.d(TAG, "Login Error! " + e.toString());
						// Only authorization errors clear the pending action. Other errors keep
						// it, but all errors report "error" to Lua.
						if (pendingAction != PendingAction.NONE && e instanceof FacebookAuthorizationException) {
							pendingAction = PendingAction.NONE;
						}
						SaFacebookBridge.callLuaFbLoginSa("error",false);
					}
				});

		AppLinkData.fetchDeferredAppLinkData(QuavoTraActivity.getContext(), new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
			}
		});

		// Restores the action name written by onSaveInstanceState, and valueOf maps it back to the
		// enum constant.
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}

		// Load these classes up front so they are resolved before first use
		String[] missClasses = {"android.os.AsyncTask" ,"com.facebook.GraphRequestAsyncTask"};
		for (String classname : missClasses) {
			try {
				Class.forName(classname);
			} catch (Exception e) {
				// A class that cannot be loaded is only printed, so onCreate still finishes.
				e.printStackTrace();
			}
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		Log.d(TAG, "onActivityResult, requestCode:"+requestCode+", resultCode:"+resultCode);
	    // Relies on callbackManager having been created by onCreate. This call is what delivers
	    // login and share results to their registered callbacks.
	    this.callbackManager.onActivityResult(requestCode,resultCode,intent);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null){
			if (pendingAction != null) {
				outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
			}
		}
	}

	public void reFbLoginSa() {
		// Cancels any earlier timer, so at most one retry is pending at a time.
		if(null != loginTimer) {
			loginTimer.cancel();
			loginTimer = null;
		}
		loginTimer = new Timer();
		loginTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer is used once: the task cancels it, which ends the timer's thread, and
				// then moves the login onto the UI thread through runOnUIThread.
				loginTimer.cancel();
				Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						fbLoginSa();
					}
				});
			}
		}, loginTimeout);
	}

	public void cancelTimerSa() {
		if(null != loginTimer){
			loginTimer.cancel();
		}
		loginTimer = null;
	}

	public void fbLoginSa(){
		// A cached token skips the login UI and goes straight to fetchUserInfoSa. Otherwise the
		// SDK login result comes back through the callback registered in onCreate.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Log.d(TAG,"fbLoginSa, accessToken:" + accessToken );
		if ( accessToken == null ) {
			LoginManager.getInstance().logInWithReadPermissions(QuavoTraActivity.getContext(), Arrays.asList("gaming_profile", "gaming_user_picture"));
		} else {
			fetchUserInfoSa(accessToken);
		}
	}

	public void fbLogoutSa() {
		Log.d(TAG,"fbLogoutSa");
		LoginManager.getInstance().logOut();
	}

	/**
	 * Shares a link post, or a photo post of the local image file at link when isImage. The
	 * outcome reaches Lua as "success", "canceled" or "error".
	 */
	public void showShareDialog(String link, boolean isImage){
		ShareContent content;
		if (isImage) {
			// With isImage, link is treated as a local file path. Otherwise it is parsed as a URL
			// for a link post.
			SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(link))).build();
			content = new SharePhotoContent.Builder().addPhoto(photo).build();
		} else {
			content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
		}
		ShareDialog shareDialog = new ShareDialog(QuavoTraActivity.getContext());
		// Each call builds a new dialog and registers a new callback on the shared
		// callbackManager.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d(TAG, "Share success, postId:" + result.getPostId());
				SaFacebookBridge.callLuaShareFbFeedSa("success", false);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "Share Cancel!");
				SaFacebookBridge.callLuaShareFbFeedSa("canceled", false);
			}

			@Override
			public void onError(FacebookException e) {
				Log.d(TAG, "Share Error! " + e.toString());
				SaFacebookBridge.callLuaShareFbFeedSa("error", false);
			}
		});
		shareDialog.show(content);
	}

	public void getRequestIdSa() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			SaFacebookBridge.callLuaGetFbRequestIdSa("failed", true);
			return;
		}
		// Reads the user's app requests from the Graph path me/apprequests. Every report passes
		// isDelay true, which routes it through the context check in SaFacebookBridge.
		GraphRequest getRequest = GraphRequest.newGraphPathRequest(accessToken, "me/apprequests",
		new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					SaFacebookBridge.callLuaGetFbRequestIdSa("failed", true);
				} else {
					String rawStr = response.getRawResponse();
					Log.d(TAG, "getRequestIdSa, rawStr:" + rawStr);
					try {
						JSONArray data = new JSONObject(rawStr).getJSONArray("data");
						JSONObject resultData = new JSONObject();
						// Only the first request is reported. For data [{"id":"12","data":"x"}],
						// Lua gets {"requestId":"12","requestData":"x"}. An empty array gives {},
						// and a missing data key throws into the catch, which gives "failed".
						if ((data != null) && (data.length() > 0)) {
							JSONObject jsonMess = data.getJSONObject(0);
							String requestId = jsonMess.optString("id");
							String requestData = jsonMess.optString("data");
							resultData.putOpt("requestId", requestId);
							resultData.putOpt("requestData", requestData);
						}
						SaFacebookBridge.callLuaGetFbRequestIdSa(resultData.toString(), true);
					} catch (Exception e) {
						SaFacebookBridge.callLuaGetFbRequestIdSa("failed", true);
					}
				}
			}
		});
		getRequest.executeAsync();
	}

	public void deleteRequestIdSa(final String requestId) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Without a token the delete is skipped silently. With a token, the outcome is only
		// logged.
		if (accessToken == null) {
			return;
		}
		GraphRequest deleteRequest = GraphRequest.newDeleteObjectRequest(accessToken, requestId,
			new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.d(TAG, "deleteRequestIdSa, error=" + error.toString());
					} else {
						String rawStr = response.getRawResponse();
						Log.d(TAG, "deleteRequestIdSa, rawStr=" + rawStr);
					}
				}
			});
		deleteRequest.executeAsync();
	}

	private void fetchUserInfoSa(final AccessToken accessToken) {
		Log.d(TAG, "fetchUserInfoSa, accessToken:" + accessToken);
		// The graph domain check is only logged and does not change the flow.
		boolean isGaming = accessToken.getGraphDomain().equals("gaming");
		Log.d(TAG,"fetchUserInfoSa, token is gaming:" + isGaming);
		// Stops any pending retry timer, since this attempt takes its place.
		cancelTimerSa();
		GraphRequest request = GraphRequest.newMeRequest(
			accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					Log.d(TAG, "newMeRequest, object:" + object);
					if (response.getError() != null) {
						Log.e(TAG, "fetchUserInfoSa Error!! " + response.getError().getErrorMessage());
						// Sends the Graph error message itself to Lua as the login result, and no
						// retry follows.
						SaFacebookBridge.callLuaFbLoginSa(response.getError().getErrorMessage(),false);
						return;
					}
					try {
						// Any exception while reading the connection or its response code leads to
						// the retry path in the catch below.
						int intCode = response.getConnection().getResponseCode();
						Log.d(TAG, "fetchUserInfoSa, code:" + intCode);
						if (intCode == 200) {
							Date date = accessToken.getExpires();
							String accessTokenStr = accessToken.getToken();
							String userId = accessToken.getUserId();
							long timeMillis = date.getTime();
							JSONObject userInfo = new JSONObject();
							// exptime is the token expiry in milliseconds since the epoch, taken
							// from Date.getTime.
							userInfo.put("exptime",timeMillis);
							userInfo.put("token", accessTokenStr);
							userInfo.put("fbId", userId);
							SaFacebookBridge.callLuaFbLoginSa(userInfo.toString(), false);
						} else {
							SaFacebookBridge.callLuaFbLoginSa("failed",false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						curLoginCount += 1;
						if (curLoginCount < loginCount) {
							reFbLoginSa();
						} else {
							SaFacebookBridge.callLuaFbLoginSa("failed", false);
						}
					}
				}
			});
		request.executeAsync();
	}

	/**
	 * SaFacebookBridge.loginFacebookSa calls this before each login, so the retry count starts
	 * again from zero.
	 */
	public void resetLoginCountSa() {
		curLoginCount = 0;
	}

}
