package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The caption rating asked for when a captioned call ends, sent to the server stand-in; from the
 * start of a registered app, with a call answered through the SIP engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class CaptionRatingTest {
    private ServiceController<LinphoneService> service;

    @After
    public void stop() {
        // Stays null when a test fails before start() creates the service.
        if (service != null) service.destroy();
        StandInApp.server.stop();
    }

    /**
     * Returns a fragment only when it is visible, so a wait can check that a screen is gone as
     * well as that it is shown; gives null before any MainActivity exists.
     */
    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** Start of a registered app past its first-run pages, on the keypad with the SIP service up. */
    private MainActivity start() throws Exception {
        // Registration, the first-run flags and the granted permissions must all be in place
        // before the activity is built, or it opens on another page.
        StandInApp.registered();
        StandInApp.pastFirstRun();
        StandInApp.firstRunGranted();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SIP service is created only after the keypad is showing; create() is called without
        // starting the service.
        assertTrue("keypad tab", waitFor(() -> shown(ma.getString(R.string.title_keypad)) != null, 5000));
        service = Robolectric.buildService(LinphoneService.class).create();
        // The phone's back camera, which the ringing screen looks up for its flash light.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera "0" with flash is added before any call is answered.
        shadowOf(ma.getSystemService(CameraManager.class)).addCamera("0", camera);
        return ma;
    }

    /** A call from the number, answered on its ringing screen: the caption screen. */
    private static LiveCaptionViewFragment answer(MainActivity ma, String number) throws InterruptedException {
        // The call arrives on the SIP engine; the 200 ms pause lets it take hold before the
        // ringing screen is built.
        LinphoneManager.getLc().receiveIncomingCall("sip:" + number + "@127.0.0.1");
        waitFor(() -> false, 200);
        // Built without an intent and answered by a direct call to answer() rather than by the
        // slider, so the call it answers is the engine's current one.
        Robolectric.buildActivity(IncomingCallActivity.class).setup().get().answer();
        String caption = ma.getString(R.string.title_live_caption_view);
        assertTrue("caption screen", waitFor(() -> shown(caption) != null, 10000));
        return (LiveCaptionViewFragment) shown(caption);
    }

    @Test
    public void theRatingGivenWhenACallEndsReachesTheServer() throws Exception {
        MainActivity ma = start();

        // A call answered, captioned, and ended by the far end.
        answer(ma, "5551230001");
        String caption = ma.getString(R.string.title_live_caption_view);
        // sendCaption reports whether the server could deliver the caption text.
        assertTrue(StandInApp.server.sendCaption("Hello, this is Ann."));
        // A one-second pause keeps the caption ahead of the far end closing the call.
        waitFor(() -> false, 1000);
        assertTrue(StandInApp.server.closeCall());

        // The rating dialog; four stars are sent to the server and the caption screen closes.
        assertTrue("rating dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar) != null, 5000));
        Dialog rating = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue("rating sent", waitFor(() -> !StandInApp.server.ratings.isEmpty(), 30000));
        // Exactly one rating, 4, must arrive, so a rating sent twice or with a different value
        // fails.
        assertEquals(Arrays.asList(4), StandInApp.server.ratings);
        assertTrue("caption screen closed", waitFor(() -> shown(caption) == null, 2000));
    }

    @Test
    public void cancellingTheRatingLeavesTheKeypadAndTheNextCallIsCaptioned() throws Exception {
        MainActivity ma = start();
        LiveCaptionViewFragment first = answer(ma, "5551230001");
        StandInApp.click(first.getView().findViewById(R.id.linear_button_3)); // hang up
        assertTrue("rating dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar) != null, 10000));
        // The dialog closes with no stars chosen.
        StandInApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_submit)); // "Cancel"

        String caption = ma.getString(R.string.title_live_caption_view);
        // The keypad showing is not enough: the bottom navigation must also be back in view.
        assertTrue("keypad and tabs", waitFor(() -> shown(caption) == null && shown(ma.getString(R.string.title_keypad)) != null
                && ma.findViewById(R.id.nav_view).isShown(), 3000));

        // A second number, so the saved recent below can only be this call.
        LiveCaptionViewFragment second = answer(ma, "5551230002");
        TextView text = second.getView().findViewById(R.id.textviewCaption);
        assertTrue(StandInApp.server.sendCaption("The second call."));
        // The caption text is trimmed because the view may add surrounding whitespace.
        assertTrue("captions", waitFor(() -> text.getText().toString().trim().equals("The second call."), 5000));
        StandInApp.click(second.getView().findViewById(R.id.linear_button_3));
        // Waits until the engine holds no calls, then pauses for a second before the recents are
        // read.
        assertTrue(waitFor(() -> LinphoneManager.getLc().getCallsNb() == 0, 10000));
        waitFor(() -> false, 1000);
        // The recents are reloaded from the backup database, so the check reads what was saved and
        // not what is held in memory.
        ma.reloadBackupSqlite();
        // Index 0 has to be the second call, so the newest entry must come first.
        RecentsListItems saved = ((MyApplication) ma.getApplication()).recentsListItemsArrayList.get(0);
        assertEquals("5551230002", saved.getPhoneNumber());
        assertEquals("The second call.", saved.getCaption());
    }

    @Test
    public void aTabChosenAfterTheCallScreenClosedStaysChosen() throws Exception {
        MainActivity ma = start();
        StandInApp.click(answer(ma, "5551230001").getView().findViewById(R.id.linear_button_3)); // hang up
        assertTrue("rating dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar) != null, 10000));
        StandInApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_submit)); // "Cancel"
        StandInApp.click(ma.findViewById(R.id.navigation_recents));
        // The fixed three-second pause gives any late return to the keypad time to happen before
        // the tab is checked.
        waitFor(() -> false, 3000);
        assertTrue("recents tab", shown(ma.getString(R.string.title_recents)) != null);
    }
}
