/*
 * Tests SaFirebaseService's handling of incoming messages. receive(...) builds a message bundle,
 * hands it to a freshly created service, and returns every notification posted so far.
 */
package com.quavotra.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.joj.quavotra.R;
import java.util.List;
import org.cocos2dx.lua.LuaHarness;
import org.cocos2dx.lua.QuavoTraActivity;
import org.cocos2dx.lua.SaLuaCallManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SaFirebaseServiceTest extends LuaHarness {
    private List<Notification> receive(String title) {
        return receive(title, "42");
    }

    private List<Notification> receive(String title, String pushId) {
        Bundle b = new Bundle();
        b.putString(RemoteMessage.KEY_FROM, "srv");
        // A null title leaves out the notification part and builds a data-only message.
        if (title != null) {
            b.putString(RemoteMessage.KEY_NOTIFICATION_TITLE, title);
            b.putString(RemoteMessage.KEY_NOTIFICATION_BODY, "Body");
        }
        b.putString("pushId", pushId);
        b.putString("bgid", "7");
        Robolectric.buildService(SaFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(b));
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        assertEquals(0, receive(null).size());
    }

    @Test
    public void notificationOpensAppWithPushId() throws Exception {
        List<Notification> all = receive("Title");
        assertEquals(1, all.size());
        Notification n = all.get(0);
        // The notification uses the channel that QuavoTraActivity creates.
        assertEquals(activity.getString(R.string.firebase_id), n.getChannelId());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(QuavoTraActivity.class.getName(), open.getComponent().getClassName());
        // Opening the activity with the tap intent stores the push id, and clearing it brings the
        // id back to "0".
        Robolectric.buildActivity(QuavoTraActivity.class, open).setup();
        assertEquals("42", SaLuaCallManager.getGcmPushIdSa());
        SaLuaCallManager.cleanGcmPushIdSa();
        assertEquals("0", SaLuaCallManager.getGcmPushIdSa());
    }

    @Test
    public void belowSTheTapCarriesTheLatestPushId() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to R for the duration of this test and restored in finally, so later
        // tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            receive("First", "42");
            // The second notification's tap intent carries 43, the newest push id.
            Notification n = receive("Second", "43").get(0);
            assertEquals("43", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushId"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
