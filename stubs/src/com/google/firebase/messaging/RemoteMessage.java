/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging); the Firebase server
 * cannot be had here. A push message: its data entries, and a notification when it has a body.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification body. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only the body; the real Notification also carries a title, an icon and other fields.
     */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
