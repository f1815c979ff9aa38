/*
 * Prepares a fresh app and server for each Robolectric test, then gives tests shared ways to drive
 * that app. onCreate first clears process-wide singletons the previous test left behind: the SIP
 * service, the ringing screen's instance and the media router's global. It then starts a new
 * StandInServer and commits its host and port before MyApplication.onCreate reads them. The static
 * `server` field links the running app to the tests. registered and pastFirstRun seed stored
 * settings and must run before MainActivity is built. click, longClick, waitFor and startOnKeypad
 * drive the UI by alternating real sleeps with main-looper time.
 */
package com.selvalor.vpdp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the app as installed, with its server settings pointed at a fresh server stand-in
 * on this machine before it starts (one per test: Robolectric makes the application anew for
 * each). Tests name it with @Config(application = StandInApp.class).
 */
public class StandInApp extends MyApplication {
    /**
     * The server is built with this number and password, and registered stores the same pair, so
     * the app signs in with what the server expects.
     */
    public static final String PHONE = "5555550123";
    public static final String PASSWORD = "secret-7";

    /**
     * Static so tests can reach the server this application started. onCreate stops the old server
     * and replaces it, so a reference kept from an earlier test points to a stopped server.
     */
    public static StandInServer server;

    @Override
    public void onCreate() {
        // The test before's call went with its process: its caption connection, cut below, re-connects nothing.
        if (MainActivity.instance() != null) ((MyApplication) MainActivity.instance().getApplicationContext()).innoCapState = 0;
        // The previous test's server is stopped before a new one is made, so at most one is left
        // running.
        if (server != null) server.stop();
        // A new process: the SIP service, the ringing screen and the media router of the test before are gone.
        com.selvalor.vpdp.linphone.LinphoneService sip = com.selvalor.vpdp.linphone.LinphoneService.instance();
        try {
            if (sip != null) {
                // The flag is cleared before onDestroy below, so the old service's teardown sees
                // its Bluetooth receiver as not registered.
                if (sip.mBluetoothManager != null) { // its Bluetooth receiver went with that process
                    java.lang.reflect.Field registered = sip.mBluetoothManager.getClass().getDeclaredField("isReceiverRegistered");
                    registered.setAccessible(true);
                    registered.set(sip.mBluetoothManager, false);
                }
                // The old service's own teardown runs here, after the reflective flag change
                // above.
                sip.onDestroy();
            }
            // Nulls the static IncomingCallActivity.instance through reflection, because it is not
            // public, so this test does not see the last test's ringing screen.
            java.lang.reflect.Field ringing = IncomingCallActivity.class.getDeclaredField("instance");
            ringing.setAccessible(true);
            ringing.set(null, null);
            // Nulls MediaRouter's process-wide sGlobal so this test does not reuse the router the
            // last test's application set up.
            java.lang.reflect.Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
            router.setAccessible(true);
            router.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the application start, and so the test, rather than
            // leaving stale state behind.
            throw new IllegalStateException(e);
        }
        server = new StandInServer(PHONE, PASSWORD);
        try {
            // The server's real port is read back through port() afterwards rather than taken from
            // these arguments.
            server.start(0, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Registration and caption distribution both point at the same host and port. commit
        // writes synchronously, so the values are in place when super.onCreate runs.
        getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("KEY_REGISTRATION_SERVER_DNS", StandInServer.HOST)
                .putInt("KEY_REGISTRATION_SERVER_PORT", server.port())
                .putString("WCTSS_distribution_IP", StandInServer.HOST)
                .putInt("WCTSS_distribution_PORT", server.port())
                .commit();
        // The display geometry is set before the app starts, so its layout sees a phone with
        // navigation keys.
        StartApp.phone();
        super.onCreate();
    }

    /** A signed-in install, as after a sign-in against the stand-in. */
    public static void registered() {
        // The server is told to accept this install as signed in, and the settings below are what
        // the app keeps after a sign-in.
        server.registered = true;
        Context app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info;
        try {
            // The installed version name and code build "Preference_version"; for example
            // versionName 2.1 and versionCode 30 give "v2.1(b30)".
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Must run before MainActivity is built, since the app reads these keys on start. The
        // caption number is taken from the server, so both sides agree on it.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("Preference_version", "v" + info.versionName + "(b" + info.versionCode + ")")
                .putBoolean("KEY_QUERY_SCF", true)
                .putBoolean("KEY_QUERY_RVA", true)
                .putBoolean("KEY_QUERY_CCM", true)
                .putBoolean("KEY_QUERY_DND", true)
                .putBoolean("APP_ACTION_REGISTER", true)
                .putString("Original_PhoneNumber", PHONE)
                .putString("CaptionUserNumber", server.captionNumber)
                .putString("KEY_VOIP_TOKEN", "token-1")
                .putString("Select_voice_path_hotkey_01", PHONE)
                .putString("KEY_PSWS_HOST_ADDR", StandInServer.HOST)
                .putString("KEY_PSWS_HOST_PASSWORD", PASSWORD)
                .commit();
    }

    /** A user past the first-run pages and the first run's test-call offer, so the tabs show. */
    public static void pastFirstRun() {
        // Also to be called before MainActivity is built; the "NO" answer stops the test-call
        // offer from appearing.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("ON_BOARDING_DONE", true).putBoolean("IMPORTANT_NOTICE_DONE", true).putString("SELVALOR_TEST_CALL", "NO").commit();
    }

    /** Clicks v as a user can: only when it is shown and no dialog covers it. */
    public static boolean click(android.view.View v) {
        // Throws AssertionError instead of returning false, so a hidden or covered view fails the
        // test at the click itself.
        reachable(v);
        return v.performClick();
    }

    /** Long-presses v as a user can: only when it is shown and no dialog covers it. */
    public static boolean longClick(android.view.View v) {
        reachable(v);
        return v.performLongClick();
    }

    /** A dialog whose button was just pressed goes by a posted message, as on a phone before the next tap. */
    private static void reachable(android.view.View v) {
        // isShown needs v and all its ancestors visible and attached. A covered view gets one
        // looper idle first, since a just-pressed dialog button dismisses its dialog by a posted
        // message; if it is still covered after that, the test fails.
        if (!v.isShown()) throw new AssertionError("not shown: " + v);
        if (covered(v)) shadowOf(Looper.getMainLooper()).idle();
        if (covered(v)) throw new AssertionError("behind a dialog: " + v);
    }

    private static boolean covered(android.view.View v) {
        // A dialog covers v when it is showing and v is not inside it. For example, a button of
        // the only showing AlertDialog passes, while a tab under that dialog fails.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.getWindow().getDecorView() != v.getRootView());
    }

    /** The latest dialog showing this message (a wait dialog shown after it may have come and gone), else null. */
    public static android.app.Dialog dialogShowing(String message) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks newest first, so a repeated message returns the latest dialog. Hidden dialogs are
        // skipped, and contentEquals compares styled text by its characters.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            android.widget.TextView text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (text != null && message.contentEquals(text.getText())) return d;
        }
        return null;
    }

    /** Runs the main looper in 100 ms steps, the app's network threads working in between, until condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each step checks the condition, sleeps 50 ms of real time, then advances the looper 100
        // ms, and the condition is checked once more after the last step. For ms = 5000 that is 50
        // steps, 5 s of looper time and about 2.5 s of real sleep. waitFor(() -> false, n) is used
        // simply to advance n ms.
        for (long t = 0; t < ms; t += 100) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50); // the app's network threads run meanwhile, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The fragment shown under tag in MainActivity, or null. */
    public static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        // Returns null before any MainActivity exists, and also for a fragment that is added but
        // not visible; tabs and pages are tagged with their title string.
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** Creates the services the app has asked to start (Robolectric only records the requests). */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Intent i;
        // Drains the queue of recorded start requests. A service asked for while another is being
        // created joins the queue and is created in this same loop.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each service is built from its intent's component class name, created, then given
            // one start command with flags 0 and startId 1.
            Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
        }
    }

    /** What the first-run pages ask for, granted, as by a user who allowed all of it. */
    public static void firstRunGranted() {
        // Granted on the shadow application, so permission checks pass without any request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Starts the services the app asks for until the SIP core is up; whether it came up within 5 s. */
    public static boolean sipServiceUp() throws InterruptedException {
        // startServices runs on every poll, because the app may ask for the SIP service only after
        // looper time has passed. The result is false after 5 s rather than an exception.
        return waitFor(() -> {
            try {
                startServices();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return com.selvalor.vpdp.linphone.LinphoneService.isReady();
        }, 5000);
    }

    /** MainActivity from the start, with the permissions granted, once the keypad tab and the SIP core are up. */
    public static MainActivity startOnKeypad() throws Exception {
        firstRunGranted();
        // setup takes the activity through create, start and resume.
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 5 s of looper time for the keypad tab, found by its title tag.
        if (!waitFor(() -> shown(ma.getString(R.string.title_keypad)) != null, 5000)) throw new AssertionError("keypad tab");
        // startOnKeypad returns whether or not the SIP core came up within its 5 s.
        sipServiceUp();
        return ma;
    }
}
