/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging); the Firebase
 * server cannot be had here. A push message is delivered by starting the service with an Intent:
 * each String extra becomes a data entry, except "gcm.notification.body", which becomes the
 * notification body (other extras are ignored). onStartCommand calls onMessageReceived with that
 * RemoteMessage on the main thread, then stopSelf(startId). It cannot be bound.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    static final String NOTIFICATION_BODY_EXTRA = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread here; the real service calls onMessageReceived on a background
        // thread.
        onMessageReceived(toRemoteMessage(intent));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    private static RemoteMessage toRemoteMessage(Intent intent) {
        Map<String, String> data = new LinkedHashMap<>();
        String body = null;
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (NOTIFICATION_BODY_EXTRA.equals(key)) {
                    body = (String) value;
                } else {
                    // Keeps gcm.* and google.* keys too, which the real getData leaves out.
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(data, body);
    }
}
