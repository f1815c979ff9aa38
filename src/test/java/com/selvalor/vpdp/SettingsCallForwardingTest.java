/*
 * Drives call forwarding on the features page against StandInApp.server, from set-up through a
 * test call to release. The first test dials the set-up code built from the server's caption
 * number and waits for the server's forwarding flag to read "1". It then runs the test call, and
 * once the phone-call permission is granted it dials the release code and waits for "0". The
 * second test returns from a fully stopped activity after dialing. The third covers the Audio to
 * Landline slots kept in shared preferences. Preferences and navigation come from
 * SettingsFeaturesTest helpers.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsFeaturesTest.features;
import static com.selvalor.vpdp.SettingsFeaturesTest.detail;
import static com.selvalor.vpdp.SettingsFeaturesTest.prefs;
import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings tab, SelvaLor features: call forwarding set up, tested and released with the
 * server stand-in's own forwarding codes; the numbers that hear a call's audio on another phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsCallForwardingTest {

    @Before
    public void registered() {
        // Puts StandInApp into its registered state before every test; every launch below depends
        // on it.
        StandInApp.registered();
    }

    /** Clicks the page's button, checks the code dialed, and comes back from the dialer. */
    static void dial(ActivityController<MainActivity> app, Fragment page, String code) throws InterruptedException {
        MainActivity ma = app.get();
        // The same button id serves as the dial button on page 001 and the release button on page
        // 002, so one helper covers both set-up and release.
        StandInApp.click(page.getView().findViewById(R.id.button_release_call_forward));
        // Robolectric records the ACTION_CALL intent instead of placing a call;
        // getNextStartedActivity pops it, so each dial consumes exactly one recorded intent.
        Intent call = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The part after the URI scheme is the dialed code alone; for a release it must be
        // "##21#".
        assertEquals(code, call.getData().getSchemeSpecificPart());
        app.pause().resume().postResume(); // the carrier's code dialog over the app, then back
        // Coming back to the foreground is what moves the flow on to page 003; the fragment gets 3
        // s to appear.
        assertTrue("test page", waitFor(() -> shown(ma, R.string.title_settings_call_forwarding_page_003) != null, 3000));
    }

    @Test
    public void forwardingIsSetUpTestedAndReleasedWithTheServersCodes() throws Exception {
        // setup() runs the activity through create, start and resume, so it is in the foreground
        // before features() navigates.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity ma = features(app.get());
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // "-" is only the default returned while the key is absent, so the wait ends once the
        // forwarding codes have been stored, within 5 s.
        assertTrue("codes", waitFor(() -> !"-".equals(prefs().getString("KEY_CALL_FW_SETUP", "-")), 5000));

        clickRow(myApp.recyclerView_settingsSelvaLorFeatures, 2); // Inbound Call Number
        // The set-up code is "**21*", then the server's caption number, then "#". The expected
        // string is built from that same server field, so it follows any change to the number.
        dial(app, shown(ma, R.string.title_settings_call_forwarding_page_001), "**21*" + StandInApp.server.captionNumber + "#");
        // page 003 counts down 10 s on a Timer in real time and reports the state at 5
        assertTrue("set up", waitFor(() -> "1".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET)), 60000));
        Fragment done = shown(ma, R.string.title_settings_call_forwarding_page_003);
        // The title changes to "Success!" only after the server has reported the flag, so this
        // wait uses the same 60 s bound.
        assertTrue(waitFor(() -> "Success!".equals(((TextView) done.getView().findViewById(R.id.title)).getText().toString()), 60000));
        // Cancel returns to the features list so row 2 can be tapped again; with forwarding now
        // on, the row opens page 002 instead of 001.
        StandInApp.click(done.getView().findViewById(R.id.button_cancel));

        clickRow(myApp.recyclerView_settingsSelvaLorFeatures, 2); // now on: the test and release page
        Fragment on = shown(ma, R.string.title_settings_call_forwarding_page_002);
        StandInApp.click(on.getView().findViewById(R.id.button_test_call_forward));
        // The test call's result arrives as page 004 within 5 s, and its title must read "Test
        // Successful!".
        assertTrue("tested", waitFor(() -> shown(ma, R.string.title_settings_call_forwarding_page_004) != null, 5000));
        Fragment result = shown(ma, R.string.title_settings_call_forwarding_page_004);
        assertEquals("Test Successful!", ((TextView) result.getView().findViewById(R.id.title)).getText().toString());
        // Closing page 004 leaves page 002, still held in on, showing for the release tap.
        StandInApp.click(result.getView().findViewById(R.id.button_cancel));

        // without the phone-call permission the page asks for it; the user allows it and taps again
        StandInApp.click(on.getView().findViewById(R.id.button_release_call_forward));
        // Robolectric records the runtime-permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, so no call intent is queued by this first tap.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ma).getNextStartedActivity().getAction());
        // Granting on the application shadow plays the user's answer; the tap inside dial() then
        // places the call.
        shadowOf(ma.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dial(app, on, "##21#");
        // The release counts only once the server's forwarding flag reads "0".
        assertTrue("released", waitFor(() -> "0".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET)), 60000));
    }

    @Test
    public void releasingComesBackFromTheDialerToTheTestPage() throws Exception {
        // This is seeded before the activity is built, so launch already finds forwarding on and
        // row 2 opens page 002.
        StandInApp.server.features.put(10, "1"); // forwarding set up before
        // Granted up front, so the release tap dials at once instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity ma = features(app.get());
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // Waits up to 5 s for launch to store both the on flag and the release code that the tap
        // will dial.
        assertTrue("codes", waitFor(() -> prefs().getBoolean("KEY_CALL_FW", false)
                && !"-".equals(prefs().getString("KEY_CALL_FW_RELEASE", "-")), 5000));

        clickRow(myApp.recyclerView_settingsSelvaLorFeatures, 2);
        Fragment on = shown(ma, R.string.title_settings_call_forwarding_page_002);
        StandInApp.click(on.getView().findViewById(R.id.button_release_call_forward));
        assertEquals(Intent.ACTION_CALL, shadowOf(ma).getNextStartedActivity().getAction());
        // Unlike dial(), this fully stops the activity rather than only pausing it; restart() then
        // brings it back through onRestart before resuming.
        app.pause().stop(); // the dialer covers the app
        app.restart().start().resume().postResume();
        // Page 003 must still appear after the full stop-and-restart path.
        assertTrue("test page", waitFor(() -> shown(ma, R.string.title_settings_call_forwarding_page_003) != null, 3000));
    }

    /** Advanced Features, Audio to Landline: its rows. */
    static RecyclerView audioToLandline(MainActivity ma) throws InterruptedException {
        // Row 0 of Advanced Features opens the Audio to Landline page, whose slots are in its list
        // view.
        clickRow(SettingsFeaturesTest.advanced(ma), 0);
        Fragment page = shown(ma, R.string.title_forward_call_audio);
        return page.getView().findViewById(R.id.list);
    }

    @Test
    public void numbersThatHearTheCallAreAddedSwitchedAndDeletedAndSurviveARestart() throws Exception {
        // Contacts permission and a contacts provider are in place first, so the picked contact
        // row can be queried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(BlockListSpeedDialTest.Contacts.class, ContactsContract.AUTHORITY);
        MainActivity ma = features();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        RecyclerView rows = audioToLandline(ma);

        clickRow(rows, 3); // an empty slot: From Contacts
        // Item 0 of the slot's dialog starts the contacts picker; the 300 ms pause lets that start
        // be recorded.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list)).performItemClick(0);
        waitFor(() -> false, 300);
        Intent pick = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result hands back a phone content URI ending in id 1, which the app resolves through
        // the provider registered above to a name and number.
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertTrue("added", waitFor(() -> detail(rows, 3).contains(BlockListSpeedDialTest.Contacts.NAME), 2000));
        // The picked number is stored under Select_voice_path_hotkey_02, the key behind row 3.
        assertEquals(BlockListSpeedDialTest.Contacts.NUMBER, prefs().getString("Select_voice_path_hotkey_02", ""));

        myApp.forwardCallAudioListItemsArrayList = null; // a restart starts afresh
        // With the cached list cleared, row 3 can only show the name if it was written to storage.
        RecyclerView again = audioToLandline(features());
        assertTrue("kept", detail(again, 3).contains(BlockListSpeedDialTest.Contacts.NAME));

        // Row 2's switch governs the whole feature. Turning it off stores Select_voice_path_enable
        // as false and hides row 3 as GONE without clearing the slot.
        StandInApp.click(again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.forward_call_audio_switch));
        assertTrue("switched off", waitFor(() -> !prefs().getBoolean("Select_voice_path_enable", true)
                && detail(again, 3) != null && again.findViewHolderForAdapterPosition(3).itemView.getVisibility() == View.GONE, 2000));
        // Switching back on shows row 3 again with the same contact.
        StandInApp.click(again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.forward_call_audio_switch));
        assertTrue("on", waitFor(() -> detail(again, 3).contains(BlockListSpeedDialTest.Contacts.NAME), 2000));

        // The trash control clears the slot. Its preference reads back as "" rather than the "-"
        // default, so the key is overwritten, not removed.
        StandInApp.click(again.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.forward_call_audio_trash_linearLayoutCompat));
        assertTrue("deleted", waitFor(() -> !detail(again, 3).contains(BlockListSpeedDialTest.Contacts.NAME), 2000));
        assertEquals("", prefs().getString("Select_voice_path_hotkey_02", "-"));
    }
}
