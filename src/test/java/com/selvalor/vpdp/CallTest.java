package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.linphone.LinphoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls from the start of a registered app against the server and SIP stand-ins: a number typed
 * on the keypad is dialed through the server's voice path and the SIP core, and once connected
 * the caption screen opens; an incoming call answered on its ringing screen connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class CallTest {

    /**
     * Runs before every test, so each one begins with the app already registered and never passes
     * through sign-up.
     */
    @Before
    public void registered() {
        StandInApp.registered();
    }

    @Test
    public void aTypedNumberIsDialedAndTheCaptionScreenOpens() throws Exception {
        // MainActivity is kept so that fragments can be looked up by their title string, which the
        // app uses as the fragment tag.
        MainActivity ma = StandInApp.startOnKeypad();
        Fragment keypad = StandInApp.shown(ma.getString(R.string.title_keypad));
        // Ten key clicks type 2125550147, one digit at a time in dialing order.
        for (int id : new int[] {R.id.ib_num_2, R.id.ib_num_1, R.id.ib_num_2, R.id.ib_num_5, R.id.ib_num_5,
                R.id.ib_num_5, R.id.ib_num_0, R.id.ib_num_1, R.id.ib_num_4, R.id.ib_num_7}) {
            StandInApp.click(keypad.getView().findViewById(id));
        }
        TextView number = keypad.getView().findViewById(R.id.textview_phone_number);
        // The expected text comes from the app's own formatter, so the check holds whatever
        // separators the keypad display adds.
        assertEquals(Lf_PhoneFormat.number("2125550147"), number.getText().toString());

        StandInApp.click(keypad.getView().findViewById(R.id.ib_call));
        // The voice-path request has to reach the server before the SIP call is looked for; a
        // waitFor that times out returns false and fails the named assertion.
        assertTrue("voice path asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2), 5000));
        assertTrue("call placed", waitFor(() -> LinphoneManager.getLc().getCurrentCall() != null, 5000));
        // The dialed digits must appear in the SIP remote address, so a number lost or changed on
        // its way to the core fails here.
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains("2125550147"));
        // The caption screen gets the longest wait because it opens only after the call connects.
        assertTrue("caption screen", waitFor(() -> StandInApp.shown(ma.getString(R.string.title_live_caption_view)) != null, 10000));
    }

    @Test
    public void theTestCallFromSupportReachesTheCaptionScreen() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // With both first-run flags set, the start lands directly on the keypad rather than on
        // onboarding or notice pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putBoolean("ON_BOARDING_DONE", true).putBoolean("IMPORTANT_NOTICE_DONE", true).commit();
        MainActivity ma = StandInApp.startOnKeypad();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        new TcpAppControl(ma).addContactSelvaLorTextCall(); // the phone's contact a sign-in adds
        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        assertTrue("settings", waitFor(() -> myApp.recyclerView_settings != null, 3000));
        // The row indexes follow the order of the settings and support lists, so reordering either
        // list breaks these clicks.
        clickRow(myApp.recyclerView_settings, 7); // Support
        assertTrue("support", waitFor(() -> myApp.recyclerView_settingsSupport != null, 3000));
        clickRow(myApp.recyclerView_settingsSupport, 3); // Make a Test Call
        assertTrue("try page", waitFor(() -> StandInApp.shown(ma.getString(R.string.title_new_test_call_try)) != null, 3000));
        StandInApp.click(StandInApp.shown(ma.getString(R.string.title_new_test_call_try)).getView().findViewById(R.id.button_test_call));
        assertTrue("caption screen", waitFor(() -> StandInApp.shown(ma.getString(R.string.title_live_caption_view)) != null, 10000));
        // The test call must dial 5555550100, whatever number the keypad last showed.
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains("5555550100"));
    }

    @Test
    public void digitsTypedAfterAPauseReachTheFarEndOnceItAnswers() throws Exception {
        MainActivity ma = StandInApp.startOnKeypad();
        View keys = StandInApp.shown(ma.getString(R.string.title_keypad)).getView();
        // Each comma is entered as a long press on star, which inserts a pause, so 12 and 34 are
        // held back until the far end answers.
        for (char c : "2125550100,12,34".toCharArray()) {
            // A digit's key id is looked up by name, so '5' resolves to R.id.ib_num_5.
            View key = keys.findViewById(c == ',' ? R.id.ib_num_star : ma.getResources().getIdentifier("ib_num_" + c, "id", ma.getPackageName()));
            if (c == ',') StandInApp.longClick(key); // a pause
            else StandInApp.click(key);
        }
        StandInApp.click(keys.findViewById(R.id.ib_call));
        assertTrue("call placed", waitFor(() -> LinphoneManager.getLc().getCurrentCall() != null, 5000));
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains("2125550100"));
        // "DTMF 4" is the last digit in the string, so once it arrives all four should already
        // have been sent.
        assertTrue("digits sent", waitFor(() -> StandInApp.server.fromApp.contains("DTMF 4"), 20000));
        // The filter runs on a copy, which leaves the server's own record alone; keeping only DTMF
        // messages checks that the digits came in order with no repeats or extras.
        List<String> sent = new ArrayList<>(StandInApp.server.fromApp);
        sent.removeIf(s -> !s.startsWith("DTMF"));
        assertEquals(Arrays.asList("DTMF 1", "DTMF 2", "DTMF 3", "DTMF 4"), sent);
    }

    @Test
    public void anIncomingCallAnsweredOnItsScreenConnects() throws Exception {
        StandInApp.startOnKeypad();
        // The call is raised in the SIP core rather than through the server, to which the app must
        // react by starting its ringing screen.
        LinphoneCall call = LinphoneManager.getLc().receiveIncomingCall("sip:2125550199@" + StandInApp.server.HOST);
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns, so the loop skips other started
        // activities and polls up to 20 times, 100 ms apart.
        for (int i = 0; i < 20 && (ringing == null || !ringing.getComponent().getClassName().equals(IncomingCallActivity.class.getName())); i++) {
            waitFor(() -> false, 100);
            ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("ringing screen", IncomingCallActivity.class.getName(), ringing.getComponent().getClassName());
        // The phone's camera with its flash, which the ringing screen blinks.
        android.hardware.camera2.CameraCharacteristics camera = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        ((org.robolectric.shadows.ShadowCameraCharacteristics) org.robolectric.shadow.api.Shadow.extract(camera))
                .set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // The camera with flash has to be registered before the ringing screen is built, since
        // that screen looks it up.
        shadowOf((android.hardware.camera2.CameraManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("0", camera);
        // The screen is built from the captured intent, so it receives whatever extras the app put
        // there for this call.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();

        ((SeekBar) screen.findViewById(R.id.seek_accept)).setProgress(230); // swiped to the end
        // StreamsRunning means media is flowing, which happens only after the accept slider
        // answers the call.
        assertTrue("connected", waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning, 5000));
        // After connecting, the app must ask the server for the caption connection.
        assertTrue("caption connection asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_CONNECTION_INFO_GET), 5000));
    }
}
