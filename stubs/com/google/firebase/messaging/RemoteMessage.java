/* Stand-in for Firebase Cloud Messaging's RemoteMessage (not the real library): built from the
   Bundle a push delivers: "from", the notification title/body keys below, and data keys. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** Bundle key of the sender. */
    public static final String KEY_FROM = "from";
    /** Bundle key of the notification title. */
    public static final String KEY_NOTIFICATION_TITLE = "gcm.notification.title";
    /** Bundle key of the notification body. */
    public static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** Data are all other String values of the bundle, except keys starting "gcm.notification.". */
    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        Map<String, String> map = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            if (KEY_FROM.equals(key) || key.startsWith(NOTIFICATION_PREFIX)) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        data = Collections.unmodifiableMap(map);
        String title = bundle.getString(KEY_NOTIFICATION_TITLE);
        String body = bundle.getString(KEY_NOTIFICATION_BODY);
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
