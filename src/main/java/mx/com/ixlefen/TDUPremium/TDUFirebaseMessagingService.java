/*
 * Handles incoming Firebase messages. Data payloads are only logged. A message with a notification
 * part becomes a system notification and, when MainActivity is visible, also an in-app toast
 * through its static instance. Tapping the notification opens SplashActivity.
 */
package mx.com.ixlefen.TDUPremium;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TDUFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String message = "";

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // Data-only messages skip this block, so they produce neither a notification nor a toast.
        if (remoteMessage.getNotification() != null)
        {
            message = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message notification body: " + message);
            sendNotification(message);
            // Reads MainActivity's static flag and instance, so both must be kept in step by
            // MainActivity for the toast call to reach a live activity.
            if(MainActivity.isVisible)
                MainActivity.mainActivity.ToastNotify(message);
        }

    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP closes activities above an existing SplashActivity instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is the app name and the body is the message; the notification clears itself
        // when tapped and plays the default notification sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
