/*
 * Runs the signed-in app under Robolectric and feeds FCM data pushes straight into
 * MyFirebaseMessagingService, then steps the services and activities that follow by hand.
 * Robolectric records started services and activities instead of running them, so tests read the
 * next started intent and build LinphoneService or IncomingCallActivity from it. ring covers the
 * shared path: push, service creation, a simulated SIP INVITE on the Linphone core and the ring
 * screen. The answer tests then wait for the live caption fragment with the call at
 * StreamsRunning, while the decline and missed-call tests read the first Recents row; stopService
 * tears down what each test left running.
 */
package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.Connection;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Incoming calls and pushes from the start: a signed-in app gets the incoming-call push, rings,
 * and is answered (notification, ring-screen slider, Telecom) to the caption screen served by the
 * stand-in on 127.0.0.1, or declined into Recents; missed-call and voicemail pushes and a new
 * push token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IncomingCallTest.App.class)
public class IncomingCallTest {

    /**
     * Pushes send this as "+1 " plus the digits, the SIP INVITE uses it bare, and the ring screen
     * and Recents must show it formatted by Lf_PhoneFormat.
     */
    static final String CALLER = "5551234567";

    /** The app as installed and signed in, its servers set to the stand-in before it starts. */
    public static class App extends StandInApp {
        @Override
        public void onCreate() {
            super.onCreate();
            // commit writes synchronously, so the signed-in values exist before MainActivity
            // starts and reads them.
            getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("APP_ACTION_REGISTER", true)
                    .putString("Original_PhoneNumber", PHONE)
                    .putString("CaptionUserNumber", PHONE)
                    .commit();
            server.registered = true; // the account the app signed in with
        }
    }

    /**
     * main is kept so tests can send it intents or destroy it; ringing is set by ring and
     * destroyed after each test.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<IncomingCallActivity> ringing;

    @After
    public void stopService() {
        // A caption call left open is not reconnected (and ended 8 s later, in the next test)
        // when the next test stops its server.
        ((MyApplication) RuntimeEnvironment.getApplication()).innoCapState = 0;
        if (ringing != null) ringing.pause().stop().destroy(); // the screen's static instance goes with it
        // Called directly because the service was built by Robolectric and never stopped through a
        // controller.
        if (LinphoneService.instance() != null) LinphoneService.instance().onDestroy();
    }

    /**
     * Returns the fragment only while it is visible and null when MainActivity has no instance, so
     * it can be polled inside waitFor.
     */
    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private static SharedPreferences prefs() {
        // The same "preferences" file App writes at startup.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** A signed-in app (what sign-in stores) started from its launcher. */
    private void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so MainActivity starts with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // A phone with a camera flash (the ring screen can blink it)
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // setup runs create, start and resume on MainActivity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // A waitFor that never succeeds simply runs three seconds, for startup work to finish.
        StandInApp.waitFor(() -> false, 3000);
        // Empties the recorded started-service queue so ring's getNextStartedService returns the
        // service the push starts, not one started at launch.
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    /** A push as FCM hands it to the app's messaging service. */
    private static void push(Map<String, String> data) {
        // A fresh service per push, whose onMessageReceived is called with the data map directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    private static Map<String, String> callPush(String type, String callId) {
        Map<String, String> data = new HashMap<>();
        data.put("callType", type);
        // The "+1 " prefix is part of what the app receives; the ring screen and Recents show only
        // CALLER's digits formatted.
        data.put("caller-id", "+1 " + CALLER);
        data.put("call-id", callId);
        // Seconds since the epoch: milliseconds divided by 1000.
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The incoming-call push and the call's SIP INVITE: the ring screen shows the caller. */
    private IncomingCallActivity ring(String callId) {
        Application app = RuntimeEnvironment.getApplication();
        push(callPush("incoming-call", callId));

        // The push starts the SIP service and posts the ringing notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("SIP service started", started);
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        // Notification id 1225 is the ringing notification that the answer and cancel tests also
        // read.
        assertNotNull("incoming-call notification", shadowOf(notifications()).getNotification(1225));
        // Building the service from the recorded intent is what makes LinphoneService.isReady true
        // and gives LinphoneManager a core.
        Robolectric.buildService(LinphoneService.class, started).create();
        assertTrue(LinphoneService.isReady());

        // Simulates the INVITE arriving at the core; idling the main looper then lets the app
        // start the ring screen.
        LinphoneManager.getLc().receiveIncomingCall("sip:" + CALLER + "@127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertNotNull("ring screen", ring);
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        // Kept in ringing so stopService destroys it after the test.
        ringing = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup();
        IncomingCallActivity ringScreen = ringing.get();
        assertEquals(Lf_PhoneFormat.number(CALLER), ((TextView) ringScreen.findViewById(R.id.textView_PhoneNumber)).getText().toString());
        return ringScreen;
    }

    /** A finger drawn along the slider from its left end to its right end. */
    private static void slide(SeekBar seek) {
        // Width fixed at 1000 so x values span the slider: down at the left padding, ten moves
        // stepping x by 100 to 1000, and up at 1000, 1100 ms after the down.
        seek.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        seek.layout(0, 0, 1000, seek.getMeasuredHeight());
        float y = seek.getMeasuredHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), y, 0));
        for (int x = 100; x <= 1000; x += 100) {
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 1000, y, 0));
    }

    private static MyApplication myApp() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The Recents tab opened from the bottom bar, and its first row. */
    private static RecentsRecyclerViewAdapter.ViewHolder2 firstRecent() {
        // Needs MainActivity.instance, so the main activity must still exist.
        MainActivity ma = MainActivity.instance();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = myApp().recyclerView_recents;
        // Layout at a fixed size so the holder at position 0 exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return (RecentsRecyclerViewAdapter.ViewHolder2) list.findViewHolderForAdapterPosition(0);
    }

    private static boolean captionShown() {
        return shown(RuntimeEnvironment.getApplication().getString(R.string.title_live_caption_view)) != null;
    }

    @Test
    public void incomingCallPushRingsAndIsAnsweredFromTheNotificationToTheCaptionScreen() throws Exception {
        start();
        IncomingCallActivity ringScreen = ring("call-1");

        // Answer on the notification: MainActivity gets its intent and the call connects.
        Notification notification = shadowOf(notifications()).getNotification(1225);
        // getSavedIntent reads the Intent inside the first action's PendingIntent; its CALL_ACTION
        // extra must be "Answer34".
        Intent answer = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("Answer34", answer.getStringExtra("CALL_ACTION"));
        // Delivered to the running MainActivity through onNewIntent, as tapping the action would.
        main.newIntent(answer);

        assertTrue("caption screen", StandInApp.waitFor(IncomingCallTest::captionShown, 10000));
        assertEquals(org.linphone.core.LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        assertNull("ringing notification gone", shadowOf(notifications()).getNotification(1225));
        // isFinishing shows the ring screen closed itself once the call was answered.
        assertTrue(ringScreen.isFinishing());
    }

    @Test
    public void ringScreenSliderAnswersToTheCaptionScreen() throws Exception {
        start();
        IncomingCallActivity ringScreen = ring("call-2");

        // Dragging the accept slider to its right end answers the call.
        slide(ringScreen.findViewById(R.id.seek_accept));

        assertTrue("caption screen", StandInApp.waitFor(IncomingCallTest::captionShown, 10000));
        assertEquals(org.linphone.core.LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        assertTrue(ringScreen.isFinishing());
    }

    @Test
    public void ringScreenSliderDeclinesAndRecentsListsTheDeclinedCall() throws Exception {
        start();
        IncomingCallActivity ringScreen = ring("call-3");

        slide(ringScreen.findViewById(R.id.seek_decline));
        // Half a second of looper time for the decline to end the call and record it.
        StandInApp.waitFor(() -> false, 500);

        assertTrue(ringScreen.isFinishing());
        assertEquals("call ended", 0, LinphoneManager.getLc().getCallsNb());
        RecentsRecyclerViewAdapter.ViewHolder2 row = firstRecent();
        assertNotNull("declined call in Recents", row);
        assertEquals(Lf_PhoneFormat.number(CALLER), row.recents_phone_number.getText().toString());
        // A declined call's Recents caption begins with this marker text.
        assertTrue(row.mItem.getCaption().startsWith("[Call declined by user]"));
    }

    @Test
    public void aCancelPushEndsTheRingingCall() throws Exception {
        start();
        ring("call-6");

        // The caller hangs up before the call is answered: the server's push says so.
        Map<String, String> cancel = callPush("incoming-call", "call-6");
        // Same type and call-id as the ringing call, but this caller-id marks the push as a
        // cancellation.
        cancel.put("caller-id", "Call Cancelled");
        push(cancel);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("ringing notification gone", shadowOf(notifications()).getNotification(1225));
        // The core ends the call within three seconds, leaving no calls.
        assertTrue("call ended", StandInApp.waitFor(() -> LinphoneManager.getLc().getCallsNb() == 0, 3000));
    }

    @Test
    public void aCallAfterTheAppWasClosedRingsWithoutACrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        main.pause().stop().destroy(); // the user closed the app
        push(callPush("incoming-call", "call-7"));
        // The service is built from the push's intent with MainActivity already destroyed; the
        // test passes if nothing throws.
        Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create();

        LinphoneManager.getLc().receiveIncomingCall("sip:" + CALLER + "@127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        ringing = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup();
        // Destroyed here and ringing cleared so stopService does not destroy it a second time.
        ringing.pause().stop().destroy();
        ringing = null;
    }

    @Test
    public void telecomAnswerConnectsToTheCaptionScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before start so the app uses its connection-service path from launch.
        prefs().edit().putInt("PREF_CONNECTION_SERVICE", 1).commit();
        start();
        push(callPush("incoming-call", "call-4"));

        // The push hands the call to Telecom, which asks the app's connection service for it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LinphoneService.class, started).create();
        ShadowTelecomManager telecom = shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
        // Polls until the shadow TelecomManager records exactly one incoming call.
        assertTrue("call handed to Telecom", StandInApp.waitFor(() -> telecom.getAllIncomingCalls().size() == 1, 3000));
        // Allowing the call makes Telecom ask the app's connection service for a Connection, which
        // must be ringing.
        Connection connection = telecom.allowIncomingCall(telecom.getOnlyIncomingCall());
        assertEquals(Connection.STATE_RINGING, connection.getState());
        LinphoneManager.getLc().receiveIncomingCall("sip:" + CALLER + "@127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();

        connection.onAnswer(); // the system call screen's answer

        assertTrue("caption screen", StandInApp.waitFor(IncomingCallTest::captionShown, 10000));
        assertEquals(org.linphone.core.LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        // Telecom's connection turns active along with the SIP call.
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
    }

    @Test
    public void missedCallPushIsRecordedAndDotsTheRecentsTab() throws Exception {
        start();
        push(callPush("missed-call", "call-5"));
        // 300 ms of looper time for the push to be recorded and the badge set.
        StandInApp.waitFor(() -> false, 300);

        BottomNavigationView navView = MainActivity.instance().findViewById(R.id.nav_view);
        BadgeDrawable dot = navView.getBadge(R.id.navigation_recents);
        assertTrue("red dot", dot != null && dot.isVisible());
        // The flag in prefs keeps the missed-call state for the Recents tab.
        assertTrue(prefs().getBoolean("RECENTS_MISSED_CALL_FLAG", false));

        RecentsRecyclerViewAdapter.ViewHolder2 row = firstRecent();
        assertNotNull("missed call in Recents", row);
        assertEquals(Lf_PhoneFormat.number(CALLER), row.recents_phone_number.getText().toString());
        assertEquals(ParameterID.MIPX_CALL_TYPE_MISSED, (int) row.mItem.getDirection());
        // Opening Recents removes the badge.
        assertNull("seen", navView.getBadge(R.id.navigation_recents));
    }

    @Test
    public void voicemailPushUpdatesTheCountAndBadges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        Map<String, String> data = new HashMap<>();
        // A voicemail push: push_type vm with the new count as a string.
        data.put("push_type", "vm");
        data.put("number", "3");
        data.put("Open", "New voicemail\n(555) 123-4567");
        push(data);
        StandInApp.waitFor(() -> false, 2000);

        assertEquals("3", prefs().getString("VOICE_MAIL_COUNT", ""));
        BadgeDrawable badge = ((BottomNavigationView) MainActivity.instance().findViewById(R.id.nav_view)).getBadge(R.id.navigation_voicemail);
        // The voicemail tab badge shows the pushed count.
        assertTrue(badge != null && badge.isVisible() && badge.getNumber() == 3);
        Intent icon = null;
        // Keeps the last BADGE_COUNT_UPDATE broadcast, so a later update wins over an earlier one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) icon = i;
        }
        assertNotNull("launcher icon badge", icon);
        // -1 as default makes a missing badge_count extra fail the check.
        assertEquals(3, icon.getIntExtra("badge_count", -1));
    }

    @Test
    public void newPushTokenIsSentToTheServer() throws Exception {
        start();
        // onNewToken is called directly on a fresh service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");

        // Polls up to five seconds for the server to record the token; the app also keeps it under
        // KEY_VOIP_TOKEN.
        assertTrue("PUSH_INFO", StandInApp.waitFor(() -> "token-2".equals(StandInApp.server.pushToken), 5000));
        assertEquals("token-2", prefs().getString("KEY_VOIP_TOKEN", ""));
    }
}
