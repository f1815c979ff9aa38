/*
 * Runs the app under Robolectric as a program and logs how the screen changes. App reads
 * -Dvpdp.server into the stored server settings before MyApplication starts, then applies the
 * phone display. The start test builds MainActivity and hands over a push token. It then advances
 * the main looper in 100 ms steps for -Dvpdp.seconds, printing a snapshot only when it differs
 * from the last. screen assembles that snapshot from visible fragments, the activity's visible
 * texts, the newest showing dialog and the last toast. texts walks the view tree depth-first.
 */
package com.selvalor.vpdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The program's start here: launches MainActivity, the manifest's launcher, under Robolectric
 * (the host) and prints what the screen shows each time the fragment on top changes: the fragment
 * and its visible texts. Run it with the README's start command; -Dvpdp.seconds sets how long,
 * -Dvpdp.server=HOST:PORT the server (the stand-in's, see README). It does the host's part and no
 * more: a phone's display with navigation keys, and the push token the push service hands on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.App.class)
public class StartApp {

    /** The app as installed, its server settings set from -Dvpdp.server (the stand-in's by default) before it starts. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            String server = System.getProperty("vpdp.server", "127.0.0.1:7000");
            String host = server.substring(0, server.lastIndexOf(':'));
            int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            // Writes the same four keys StandInApp.onCreate writes, all on one host and port,
            // committed before super.onCreate reads them.
            getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                    .putString("KEY_REGISTRATION_SERVER_DNS", host).putInt("KEY_REGISTRATION_SERVER_PORT", port)
                    .putString("WCTSS_distribution_IP", host).putInt("WCTSS_distribution_PORT", port).commit();
            phone();
            super.onCreate();
        }
    }

    /** The device: a phone with navigation keys, whose real display is taller than the part apps use. */
    static void phone() {
        android.view.Display display = ShadowDisplay.getDefaultDisplay();
        // Only the real height grows, by 126 px, while the height apps use stays as it was; a
        // display 800 px tall would report a real height of 926.
        shadowOf(display).setRealHeight(display.getHeight() + 126);
    }

    /** The push service's part: it hands the app a token soon after the start, as on a device. */
    static void pushToken() {
        // The token is handed straight to onNewToken on a created service, with no push server
        // involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
    }

    @Test
    public void start() throws Exception {
        // Defaults to 5 seconds. The loop includes both ends, so 5 s gives 51 snapshots at 0, 100
        // … 5000 ms of looper time.
        long seconds = Long.getLong("vpdp.seconds", 5);
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        pushToken();
        String last = "";
        for (long ms = 0; ms <= seconds * 1000; ms += 100) {
            String screen = screen(ma);
            // Output appears only on change, labelled with the looper time elapsed so far.
            if (!screen.equals(last)) {
                System.out.println("---- " + ms + " ms\n" + screen);
                last = screen;
            }
            Thread.sleep(20); // lets the app's network threads run, as a device would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static String screen(MainActivity ma) {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : ma.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) sb.append("fragment: ").append(f.getClass().getSimpleName()).append(" [").append(f.getTag()).append("]\n");
        }
        texts(ma.getWindow().getDecorView(), sb);
        // Only the newest dialog is listed, and only while it shows. The last toast text shown in
        // this run repeats in every later snapshot.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("dialog:\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        // A hidden view skips its whole subtree. Blank texts are dropped and newlines become
        // spaces, so each text is one indented line.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append("  ").append(t.toString().trim().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
