/*
 * Test classes extend this base. The @Before method pauses the Choreographer on every test and
 * launches the backend only when tdu.server is unset; the property outlives each test, so later
 * tests in the JVM reuse the running process. The static helpers change device, location or server
 * state, and restoreDevice undoes the server and SDK changes after each test. waitFor and settle
 * let answers from Volley's threads reach the UI.
 */
package mx.com.ixlefen.TDUPremium;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the backend stand-in (stubs/BackendServer.java) once per JVM and points the app at it
 * through the tdu.server property; pauses the Choreographer, since SpotsDialog animates without
 * end, and waits for Volley's answers by idling the main looper in a bounded loop.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The permissions the sections ask for before they read the location. */
    protected static final String[] LOCATION = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void startBackend() throws Exception {
        // Set before the early return, so it holds in every test, not only the first.
        ShadowChoreographer.setPaused(true);
        if (System.getProperty("tdu.server") != null)
            return;
        int port;
        // Port 0 lets the OS pick a free port; the socket closes at once so the child process can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File("target/backend-" + port + ".log");
        // Runs the server as a single-file Java source. Its output goes to a log file that serves
        // both as the readiness signal and as backendLog's source.
        Process server = new ProcessBuilder("java", "stubs/BackendServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        // Polls the log every 100 ms for up to 60 s, failing with the log text if the process dies
        // or time runs out.
        while (!Files.readString(log.toPath()).contains("listening on " + port)) {
            if (!server.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("backend stand-in did not start: " + Files.readString(log.toPath()));
            Thread.sleep(100);
        }
        // Set before tdu.server, so the log path is known whenever the server is.
        System.setProperty("tdu.server.log", log.getPath());
        System.setProperty("tdu.server", "http://127.0.0.1:" + port);
    }

    /**
     * URL saved by serverDown for restoreDevice; null means there is nothing to restore.
     */
    private static String server;

    /** Points the app at a closed port, so that its next requests fail; undone after the test. */
    protected static void serverDown() {
        server = System.getProperty("tdu.server");
        // Port 1 on the loopback address has nothing listening, so connections are refused.
        System.setProperty("tdu.server", "http://127.0.0.1:1");
        new ConfigPreferencias(RuntimeEnvironment.getApplication());
    }

    /** Makes the app take its paths for devices before Android 6 (API 23); undone after the test. */
    protected static void olderDevice() {
        // A plain static field on Build.VERSION, changed by reflection; restoreDevice puts back
        // Robolectric's level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
    }

    @After
    public void restoreDevice() {
        if (server != null)
            System.setProperty("tdu.server", server);
        server = null;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /** Whether a wait dialog is on screen. */
    protected static boolean spinnerShown() {
        // getShownDialogs also keeps dismissed dialogs, hence the isShowing check.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SpotsDialog && d.isShowing());
    }

    /** Lines the backend stand-in printed so far. */
    protected static List<String> backendLog() throws Exception {
        return Files.readAllLines(new File(System.getProperty("tdu.server.log")).toPath());
    }

    /** Gives the device a GPS fix. */
    protected static void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Taps a row of the list, as the user does. */
    protected static void tapRow(ListView list, int position) throws Exception {
        // Builds a fresh row view for the click, then idles the looper so the screen it opens gets
        // created.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Idles the main looper and moves the clock until the condition holds, for 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock 50 ms and sleeps 20 ms of real time so Volley's
        // threads can post answers. The 10 s real-time limit allows roughly 140 rounds before the
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Idles the main looper for a while, to let pending work (and answers) arrive. */
    protected static void settle() throws Exception {
        // Ten rounds move the looper 500 ms and sleep about 300 ms of real time, with no condition
        // to stop early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }
}
