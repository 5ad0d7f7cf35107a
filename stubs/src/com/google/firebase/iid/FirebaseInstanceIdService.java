/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid); the Firebase server
 * cannot be had here. Each start of the service calls onTokenRefresh() on the main thread, then
 * stopSelf(startId). It cannot be bound.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    /**
     * The real service calls onTokenRefresh on a worker thread, not the main thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
