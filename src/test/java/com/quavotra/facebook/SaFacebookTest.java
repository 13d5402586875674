/*
 * Tests SaFacebookBridge's login, logout, share and app-request calls and what each one hands back
 * to Lua. The harness's answer(...) replies to the login or share screen that was last opened, and
 * lua(id) lists every string that callback id received.
 */
package com.quavotra.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AppRequests;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Date;

import org.cocos2dx.lua.LuaHarness;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class SaFacebookTest extends LuaHarness {
    /**
     * One hour ahead, so the test tokens count as valid for the whole run.
     */
    private static final long EXP = System.currentTimeMillis() + 3600000;

    @Before
    public void clearRequests() {
        AppRequests.clear();
    }

    /**
     * Returns null when nothing was started for a result, which is how the tests see that the
     * login screen was skipped.
     */
    private IntentForResult started() {
        settle();
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    private static void useToken(String user) {
        AccessToken.setCurrentAccessToken(new AccessToken("t" + user, user, new Date(EXP), "gaming"));
    }

    /**
     * The JSON that Lua gets after a login, with the expiry in milliseconds followed by the token
     * and the user id.
     */
    private static String userInfo(String user) {
        return "{\"exptime\":" + EXP + ",\"token\":\"t" + user + "\",\"fbId\":\"" + user + "\"}";
    }

    @Test
    public void loginGivesLuaTheToken() {
        SaFacebookBridge.setLoginCallbackSa(101);
        SaFacebookBridge.loginFacebookSa();
        IntentForResult login = started();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        answer(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tu1")
                .putExtra(LoginManager.EXTRA_USER_ID, "u1")
                .putExtra(LoginManager.EXTRA_EXPIRES_MILLIS, EXP));
        assertEquals(userInfo("u1"), lastLua(101));
        // Only Lua gets the token: no log line but the engine's own shows it.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(
                i -> i.msg.contains("tu1") && !i.tag.equals("Cocos2dxLuaJavaBridge")));
    }

    @Test
    public void expiredTokenGivesOneError() {
        // Date(1000) is long past, so login with this token reports a single error and does not
        // retry.
        AccessToken.setCurrentAccessToken(new AccessToken("tu7", "u7", new Date(1000), "gaming"));
        SaFacebookBridge.setLoginCallbackSa(107);
        SaFacebookBridge.loginFacebookSa();
        settle();
        assertEquals(1, lua(107).size());
        assertTrue(lastLua(107).startsWith("Error validating access token"));
    }

    @Test
    public void loginCanceledOrFailed() {
        SaFacebookBridge.setLoginCallbackSa(102);
        SaFacebookBridge.loginFacebookSa();
        settle();
        // A canceled result gives "canceled", while an OK result that carries an error extra gives
        // "error".
        answer(RESULT_CANCELED, null);
        SaFacebookBridge.loginFacebookSa();
        settle();
        answer(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals(asList("canceled", "error"), lua(102));
    }

    @Test
    public void loginWithTokenSkipsScreenAndLogoutClearsIt() {
        useToken("u3");
        SaFacebookBridge.setLoginCallbackSa(103);
        SaFacebookBridge.loginFacebookSa();
        // With a valid token already set, no screen opens and Lua gets the user info straight
        // away.
        assertNull(started());
        assertEquals(asList(userInfo("u3")), lua(103));
        SaFacebookBridge.logoutFacebookSa();
        settle();
        assertNull(AccessToken.getCurrentAccessToken());
        SaFacebookBridge.loginFacebookSa();
        // Logout cleared the token, so the next login opens the screen again.
        assertEquals(LoginManager.ACTION_LOGIN, started().intent.getAction());
    }

    @Test
    public void shareLinkAndImageSucceedOrCancel() throws Exception {
        SaFacebookBridge.setShareFeedCallbackSa(104);
        SaFacebookBridge.shareFeedSa("https://quavotra.com/p", false);
        IntentForResult share = started();
        assertEquals(ShareDialog.REQUEST_CODE, share.requestCode);
        assertEquals("https://quavotra.com/p", share.intent.getStringExtra(ShareDialog.EXTRA_LINK));
        answer(RESULT_OK, new Intent());
        File image = new File(activity.getCacheDir(), "shot.png");
        assertTrue(image.createNewFile());
        // true shares a local image, which the dialog receives as a file uri; false shares a link.
        SaFacebookBridge.shareFeedSa(image.getPath(), true);
        assertEquals(asList(Uri.fromFile(image).toString()),
                started().intent.getStringArrayListExtra(ShareDialog.EXTRA_IMAGE_URIS));
        answer(RESULT_OK, new Intent());
        SaFacebookBridge.shareFeedSa("https://quavotra.com/p", false);
        settle();
        answer(RESULT_CANCELED, null);
        assertEquals(asList("success", "success", "canceled"), lua(104));
    }

    @Test
    public void getRequestIdGivesFirstRequest() {
        SaFacebookBridge.setGetRequestCallbackSa(105);
        SaFacebookBridge.getRequestIdSa();
        settle();
        useToken("u5");
        SaFacebookBridge.getRequestIdSa();
        settle();
        AppRequests.add("u5", "r1", "d1");
        AppRequests.add("u5", "r2", "d2");
        SaFacebookBridge.getRequestIdSa();
        settle();
        // No token gives "failed", a token with no requests gives "{}", and two requests give only
        // the first.
        assertEquals(asList("failed", "{}", "{\"requestId\":\"r1\",\"requestData\":\"d1\"}"),
                lua(105));
    }

    @Test
    public void deleteRequestIdRemovesIt() {
        useToken("u6");
        AppRequests.add("u6", "r1", "d1");
        AppRequests.add("u6", "r2", "d2");
        SaFacebookBridge.deleteRequestIdSa("r1");
        settle();
        // Only the named request is deleted; the other stays.
        assertFalse(AppRequests.exists("r1"));
        assertTrue(AppRequests.exists("r2"));
    }
}
