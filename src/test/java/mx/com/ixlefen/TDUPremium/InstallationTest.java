package mx.com.ixlefen.TDUPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Registration of the installation at start and of the push token (RegistrationIntentService). */
public class InstallationTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConfigPreferencias pref = new ConfigPreferencias(app);

    /** Bodies of the backend's log lines for that path printed after line {@code from}. */
    private static List<JSONObject> posts(String path, int from) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        List<String> log = backendLog();
        for (String line : log.subList(from, log.size()))
            if (line.startsWith(path + " "))
                bodies.add(new JSONObject(line.substring(path.length() + 1)));
        return bodies;
    }

    private SplashActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> pref.getInstallationId() != 0);
        return splash;
    }

    private static void register(Intent intent) {
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void eachStartRegistersTheInstallationAndStoresTheAnsweredId() throws Exception {
        int from = backendLog().size();
        start();
        int id = pref.getInstallationId();
        JSONObject first = posts("/api/installation", from).get(0);
        assertEquals(0, first.getInt("IdInstallation"));
        assertEquals("mx.com.ixlefen.TDUPremium", first.getString("AppIdentifier"));
        assertEquals("TDU Premium", first.getString("AppName"));
        assertEquals("1.0", first.getString("AppVersion"));
        assertEquals("android", first.getString("DeviceType"));
        assertTrue(first.getBoolean("Activo"));

        // The next start sends the stored id, which the server keeps.
        int next = backendLog().size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !posts("/api/installation", next).isEmpty());
        settle();
        assertEquals(id, posts("/api/installation", next).get(0).getInt("IdInstallation"));
        assertEquals(id, (int) pref.getInstallationId());
    }

    @Test
    public void startRegistersThePushTokenWithTheAndroidId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SplashActivity splash = start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        int from = backendLog().size();
        register(service);
        waitFor(() -> !posts("/api/installNotify", from).isEmpty());
        JSONObject body = posts("/api/installNotify", from).get(0);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals((int) pref.getInstallationId(), body.getInt("IdInstallation"));
        assertEquals("a1b2c3d4e5f60718", body.getString("IdNotificaciones"));
        assertEquals(token, body.getString("DeviceToken"));
        assertEquals(token, pref.getFCMToken());
        assertEquals("a1b2c3d4e5f60718", pref.getRegistrationID());
    }

    @Test
    public void tokenRefreshRegistersWithTheTelephonyIdAndAnUnchangedTokenOnlyLogs() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        start();
        pref.setFCMToken("token-anterior");
        Robolectric.buildService(TDUFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        int from = backendLog().size();
        register(service);
        waitFor(() -> !posts("/api/installNotify", from).isEmpty());
        JSONObject body = posts("/api/installNotify", from).get(0);
        assertEquals("356938035643809", body.getString("IdNotificaciones"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), body.getString("DeviceToken"));

        int again = backendLog().size();
        register(service);
        settle();
        assertTrue(posts("/api/installNotify", again).isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RegIntentService");
        assertEquals(Log.DEBUG, logs.get(logs.size() - 1).type);
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("Previosly Registered"));
    }

    @Test
    public void pushTokenIsNotPostedBeforeAnInstallationIdIsStored() throws Exception {
        int from = backendLog().size();
        register(new Intent(app, RegistrationIntentService.class));
        settle();
        assertTrue(posts("/api/installNotify", from).isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref.getFCMToken());
    }
}
