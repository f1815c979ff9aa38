package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A call from the start of a registered app against the server stand-in and the SIP engine
 * stand-in: answered, its captions shown, and its transcript saved at hang-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LiveCaptionTest {

    private ServiceController<LinphoneService> service;

    @Before
    public void registered() {
        StandInApp.registered();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /**
     * Returns the fragment only while it is visible. It gives null when there is no MainActivity,
     * no fragment with that tag, or a hidden one, so waitFor can poll it.
     */
    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Start, an incoming call answered on its ringing screen: the caption screen. */
    private LiveCaptionViewFragment answeredCall() throws InterruptedException {
        // The first-run state is set before the activity is built so the app opens on the keypad
        // tab. The SIP service is created only after that tab shows.
        StandInApp.firstRunGranted();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("keypad tab", waitFor(() -> shown(ma.getString(R.string.title_keypad)) != null, 5000));
        service = Robolectric.buildService(LinphoneService.class).create();
        // The phone's back camera, which the ringing screen looks up for its flash light.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(ma.getSystemService(CameraManager.class)).addCamera("0", camera);

        LinphoneManager.getLc().receiveIncomingCall("sip:5551230001@127.0.0.1");
        // Gives the app 200 ms to react to the incoming call before the ringing activity is built
        // directly and answered.
        waitFor(() -> false, 200);
        IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
        ringing.answer();

        String tag = ma.getString(R.string.title_live_caption_view);
        assertTrue("caption screen", waitFor(() -> shown(tag) != null, 10000));
        return (LiveCaptionViewFragment) shown(tag);
    }

    @Test
    public void theCallsCaptionsShowInTheChosenStyleAndAreSavedAtHangUp() throws Exception {
        // Set before answering so the caption screen reads them as it opens: the app font instead
        // of the system one, size 24, and background color 7.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_USE_SYSTEM_FONT", false).putInt("PREF_USER_FONT_SIZE", 24)
                .putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_7").commit();
        LiveCaptionViewFragment f = answeredCall();
        TextView caption = f.getView().findViewById(R.id.textviewCaption);

        assertTrue(StandInApp.server.sendCaption("Hello, this is Ann. "));
        assertTrue(waitFor(() -> caption.getText().toString().trim().equals("Hello, this is Ann."), 5000));
        assertTrue(StandInApp.server.sendCaption("How are you?"));
        assertTrue(waitFor(() -> caption.getText().toString().trim().equals("Hello, this is Ann. How are you?"), 5000));
        // The text size in pixels divided by scaledDensity gives back the 24 sp that was set.
        assertEquals(24f, caption.getTextSize() / f.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Background CAPTION_VIEW_BG_COLOR_7 comes with black text.
        assertEquals(f.getResources().getColor(R.color.black), caption.getCurrentTextColor());

        StandInApp.click(f.getView().findViewById(R.id.linear_button_3)); // hang up
        // The call counts as closed when the server got MIPX_MSG_CONNECTION_CLOSE and the engine
        // holds no calls.
        assertTrue("closed", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_CONNECTION_CLOSE)
                && LinphoneManager.getLc().getCallsNb() == 0, 10000));
        RecentsListItems saved = savedCall();
        assertEquals("Hello, this is Ann. How are you?", saved.getCaption());
        // Saved as MIPX_CALL_TYPE_IB, since the call came in.
        assertEquals(ParameterID.MIPX_CALL_TYPE_IB, (int) saved.getDirection());
        assertEquals("5551230001", saved.getPhoneNumber());
    }

    @Test
    public void typedTextIsSentToBeSpoken() throws Exception {
        StandInApp.server.features.put(ParameterID.MIPX_FEATURE_TYPE_TTS, "1"); // as the first-run pages turn it on
        LiveCaptionViewFragment f = answeredCall();
        EditText typed = f.getView().findViewById(R.id.editTextTTS);
        assertTrue("the typed-text box opens", waitFor(typed::isShown, 5000));
        // The padded text is sent trimmed, and the box is left holding the trimmed text.
        typed.setText("  Yes, I can hear you.  ");
        StandInApp.click(f.getView().findViewById(R.id.imagebutton_tts_tx));
        assertTrue(waitFor(() -> StandInApp.server.fromApp.contains("Yes, I can hear you."), 5000));
        assertEquals("Yes, I can hear you.", typed.getText().toString());
    }

    @Test
    public void dontSaveAnyLeavesTheCallWithoutItsTranscript() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("CAPTION_SAVE_FLAG", RuntimeEnvironment.getApplication().getString(R.string.dialog_dont_save_any)).commit();
        LiveCaptionViewFragment f = answeredCall();
        assertTrue(StandInApp.server.sendCaption("Private words."));
        TextView caption = f.getView().findViewById(R.id.textviewCaption);
        assertTrue(waitFor(() -> caption.getText().toString().contains("Private words."), 5000));

        StandInApp.click(f.getView().findViewById(R.id.linear_button_3)); // hang up
        assertTrue(waitFor(() -> LinphoneManager.getLc().getCallsNb() == 0, 10000));
        // The call is still written to history, but with an empty caption.
        assertEquals("", savedCall().getCaption());
    }

    @Test
    public void aModeChosenFromTheCaptionModeMenuIsSentAndConfirmed() throws Exception {
        LiveCaptionViewFragment f = answeredCall();
        View modeButton = f.getView().findViewById(R.id.linear_button_4);
        waitFor(() -> false, 1000); // the server reports the call's mode as it opens
        // The long press opens the mode menu. In it the mode in use is the disabled button, here
        // button3.
        assertTrue(StandInApp.longClick(modeButton));
        Dialog first = ShadowDialog.getLatestDialog();
        assertFalse("the mode in use: human captions", first.findViewById(R.id.button3).isEnabled());
        assertTrue(first.findViewById(R.id.button4).isEnabled()); // Caption Off
        StandInApp.click(first.findViewById(R.id.button2)); // AI - second language
        assertTrue(waitFor(() -> StandInApp.server.fromApp.contains("211"), 5000));
        // The server's confirmation frees the mode button before its 6 s lock runs out.
        assertTrue(waitFor(() -> app().captionModeSelectionLanguageStr.equals("1") && modeButton.isClickable(), 4000));

        StandInApp.longClick(modeButton);
        Dialog menu = ShadowDialog.getLatestDialog();
        // In the menu reopened after the confirmation, the newly chosen mode, button2, is now the
        // disabled one.
        assertFalse("the mode in use", menu.findViewById(R.id.button2).isEnabled());
        assertTrue(menu.findViewById(R.id.button1).isEnabled());
    }

    @Test
    public void muteAndSpeakerButtons() throws Exception {
        LiveCaptionViewFragment f = answeredCall();
        StandInApp.click(f.getView().findViewById(R.id.linear_button_1));
        // linear_button_1 mutes, confirmed by the microphone-off toast.
        assertTrue(waitFor(() -> f.getString(R.string.microphone_off).equals(ShadowToast.getTextOfLatestToast()), 3000));
        AudioManager audio = f.requireContext().getSystemService(AudioManager.class);
        boolean speaker = audio.isSpeakerphoneOn();
        StandInApp.click(f.getView().findViewById(R.id.linear_button_2));
        // linear_button_2 must flip the speakerphone from whatever state it was in before.
        assertTrue(waitFor(() -> audio.isSpeakerphoneOn() != speaker, 3000));
    }

    /** The newest call in the call history, as the app reads it back. */
    private static RecentsListItems savedCall() throws InterruptedException {
        // Waits 1 s for the hang-up's history write, then reloads the history. Entry 0 of the
        // reloaded list is taken as the newest call.
        waitFor(() -> false, 1000);
        MainActivity.instance().reloadBackupSqlite();
        return app().recentsListItemsArrayList.get(0);
    }
}
