package com.quavotra.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.joj.quavotra.R;
import java.util.List;
import org.cocos2dx.lua.LuaHarness;
import org.cocos2dx.lua.QuavoTraActivity;
import org.cocos2dx.lua.SaLuaCallManager;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SaFirebaseServiceTest extends LuaHarness {
    private List<Notification> receive(String title) {
        Bundle b = new Bundle();
        b.putString(RemoteMessage.KEY_FROM, "srv");
        if (title != null) {
            b.putString(RemoteMessage.KEY_NOTIFICATION_TITLE, title);
            b.putString(RemoteMessage.KEY_NOTIFICATION_BODY, "Body");
        }
        b.putString("pushId", "42");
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
        assertEquals(activity.getString(R.string.firebase_id), n.getChannelId());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(QuavoTraActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(QuavoTraActivity.class, open).setup();
        assertEquals("42", SaLuaCallManager.getGcmPushIdSa());
        SaLuaCallManager.cleanGcmPushIdSa();
        assertEquals("0", SaLuaCallManager.getGcmPushIdSa());
    }
}
