package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** Push messages delivered to TDUFirebaseMessagingService. */
public class PushMessageTest extends AppTestBase {

    private static void deliver(Intent message) {
        Robolectric.buildService(TDUFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageShowsANotificationOpeningTheAppAndAToastOnMain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        deliver(new Intent().putExtra("gcm.notification.body", "Nuevo beneficio en Cines Aurora"));
        settle();

        Notification notification = notifications().get(0);
        assertEquals("TDU Premium", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nuevo beneficio en Cines Aurora", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowPendingIntent open = shadowOf(notification.contentIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(SplashActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertEquals("Nuevo beneficio en Cines Aurora", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataOnlyMessageIsOnlyLoggedAndNoToastWhileMainIsHidden() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        deliver(new Intent().putExtra("IdPublicacion", "303"));
        settle();
        assertTrue(notifications().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessagingServ").get(0).msg.contains("IdPublicacion=303"));

        main.pause();
        deliver(new Intent().putExtra("gcm.notification.body", "Palomitas gratis"));
        settle();
        assertEquals(1, notifications().size());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
