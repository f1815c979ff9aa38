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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Incoming calls from the start: a signed-in app gets the incoming-call push, rings, and is
 * answered from the notification to the caption screen served by the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IncomingCallTest.App.class)
public class IncomingCallTest {

    static final String CALLER = "5551234567";

    /** The app as installed and signed in, its servers set to the stand-in before it starts. */
    public static class App extends StandInApp {
        @Override
        public void onCreate() {
            super.onCreate();
            getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("APP_ACTION_REGISTER", true)
                    .putString("Original_PhoneNumber", PHONE)
                    .putString("CaptionUserNumber", PHONE)
                    .commit();
            server.registered = true; // the account the app signed in with
        }
    }

    private ActivityController<MainActivity> main;

    @After
    public void stopService() {
        if (LinphoneService.instance() != null) LinphoneService.instance().onDestroy();
    }

    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** A signed-in app (what sign-in stores) started from its launcher. */
    private void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // A phone with a camera flash (the ring screen can blink it)
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        StandInApp.waitFor(() -> false, 3000);
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    /** A push as FCM hands it to the app's messaging service. */
    private static void push(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    private static Map<String, String> callPush(String type, String callId) {
        Map<String, String> data = new HashMap<>();
        data.put("callType", type);
        data.put("caller-id", "+1 " + CALLER);
        data.put("call-id", callId);
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void incomingCallPushRingsAndIsAnsweredFromTheNotificationToTheCaptionScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();

        push(callPush("incoming-call", "call-1"));

        // The push starts the SIP service and posts the ringing notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("SIP service started", started);
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        Notification ringing = shadowOf(notifications()).getNotification(1225);
        assertNotNull("incoming-call notification", ringing);
        Robolectric.buildService(LinphoneService.class, started).create();
        assertTrue(LinphoneService.isReady());

        // The call's SIP INVITE arrives: the ring screen shows the caller.
        LinphoneManager.getLc().receiveIncomingCall("sip:" + CALLER + "@127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertNotNull("ring screen", ring);
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        IncomingCallActivity ringScreen = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup().get();
        assertEquals(Lf_PhoneFormat.number(CALLER), ((TextView) ringScreen.findViewById(R.id.textView_PhoneNumber)).getText().toString());

        // Answer on the notification: MainActivity gets its intent and the call connects.
        Intent answer = shadowOf(ringing.actions[0].actionIntent).getSavedIntent();
        assertEquals("Answer34", answer.getStringExtra("CALL_ACTION"));
        main.newIntent(answer);

        String caption = app.getString(R.string.title_live_caption_view);
        assertTrue("caption screen", StandInApp.waitFor(() -> shown(caption) != null, 10000));
        assertEquals(org.linphone.core.LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        assertNull("ringing notification gone", shadowOf(notifications()).getNotification(1225));
        assertTrue(ringScreen.isFinishing());
    }
}
