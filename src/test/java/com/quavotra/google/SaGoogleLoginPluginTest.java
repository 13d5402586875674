/*
 * Drives Google sign-in from Lua. A login starts the sign-in screen for a result, the test answers
 * it, and the account id and id token reach the login callback as JSON. A signed-in account with a
 * token is kept, so a later login replies at once without a screen until sign-out clears it. An
 * account without an id token leads to a new screen, and a cancelled screen gives "failed".
 */
package com.quavotra.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import org.cocos2dx.lua.LuaHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SaGoogleLoginPluginTest extends LuaHarness {
    /**
     * Pops the pending for-result request and checks its request code and sign-in action; the
     * intent is returned so a result can be delivered for it.
     */
    private Intent signInScreen() {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20230824, r.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, r.intent.getAction());
        return r.intent;
    }

    @Test
    public void loginKeepsAccountUntilSignOut() {
        SaGoogleLoginPlugin.setLoginCallbackSa(21);
        SaGoogleLoginPlugin.loginGoogleSa();
        // Answers the screen with account id g1 and id token t1, which come back as googleId and
        // idToken.
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "t1"));
        settle();
        String ok = "{\"idToken\":\"t1\",\"googleId\":\"g1\"}";
        assertEquals(ok, lastLua(21));
        SaGoogleLoginPlugin.loginGoogleSa();
        settle();
        // No second screen is started: the kept account answers Lua directly, which adds the
        // second, identical value.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, lua(21).size());
        assertEquals(ok, lastLua(21));
        SaGoogleLoginPlugin.signOutGoogleSa();
        settle();
        SaGoogleLoginPlugin.loginGoogleSa();
        signInScreen();
        // Sign-out dropped the kept account, so this login opens the screen again, and with no
        // answer given the count stays at 2.
        assertEquals(2, lua(21).size());
    }

    @Test
    public void accountWithoutIdTokenSignsInAgain() {
        SaGoogleLoginPlugin.setLoginCallbackSa(23);
        SaGoogleLoginPlugin.loginGoogleSa();
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g3"));
        settle();
        SaGoogleLoginPlugin.loginGoogleSa();
        signInScreen();
        // Only the first answer reached Lua; the kept account without a token did not produce an
        // immediate reply.
        assertEquals(1, lua(23).size());
    }

    @Test
    public void cancelGivesFailed() {
        SaGoogleLoginPlugin.setLoginCallbackSa(22);
        SaGoogleLoginPlugin.loginGoogleSa();
        // A cancelled result with no data intent at all must still reach Lua, as the string
        // failed.
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("failed", lastLua(22));
    }
}
