package com.quavotra.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.joj.quavotra.R;
import com.quavotra.gcm.SaGcmBridge;

import java.util.Map;

import org.cocos2dx.lua.QuavoTraActivity;

/**
 * Receives FCM callbacks. It forwards refreshed tokens to Lua and turns notification messages into
 * a system notification that opens QuavoTraActivity.
 */
public class SaFirebaseService extends FirebaseMessagingService {
    private static final String TAG = "SaFirebaseService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken, token=" + token);
        // A refreshed token is reported exactly like one fetched at registration, with success
        // always true.
        SaGcmBridge.callGcmTokenResultSa(true, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Log.d(TAG, "onMessageReceived, from=" + from);

        // Both default to "", so a message lacking these keys still reaches the notification path
        // with empty values.
        String pushId = "", bgid = "";
        Map<String, String> extras = message.getData();
        if (extras.size() > 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                Log.d(TAG, "onMessageReceived, key=" + entry.getKey() + ", value=" + entry.getValue());
                // A key can match only one of the two names, so continue skips the bgid check.
                if (entry.getKey().equals("pushId")) {
                    pushId = entry.getValue();
                    continue;
                }
                if (entry.getKey().equals("bgid")) {
                    bgid = entry.getValue();
                }
            }
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "onMessageReceived notification title:" + message.getNotification().getTitle() + ", body:" + message.getNotification().getBody());
        }
        Log.d(TAG, "onMessageReceived, pushId=" + pushId + ", bgid=" + bgid);
        // Data-only messages carry no notification to show
        if (message.getNotification() == null) {
            return;
        }
        sendNotificationSa(message.getNotification().getTitle(), message.getNotification().getBody(), pushId, bgid);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void sendNotificationSa(String title, String body, String pushid, String bgid) {
        Log.d(TAG, "sendNotificationSa, id=" + Build.VERSION.SDK_INT);


        Intent intent = new Intent(this, QuavoTraActivity.class);
        // Clears any activities stacked above an existing QuavoTraActivity when the notification is
        // tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pushId", pushid);

        final PendingIntent pendingIntent;
        // Request code 0 and the same intent map to one shared PendingIntent. UPDATE_CURRENT swaps
        // in the newest pushId extra. Below S, ONE_SHOT lets it fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{


            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id comes from the firebase_id string, read through QuavoTraActivity's context
        // rather than this service.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, QuavoTraActivity.getContext().getString(R.string.firebase_id))
                .setSmallIcon(R.drawable.gcm_push)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one, so only the latest
        // is shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
