/*
 * Holds the navigation helpers the other Settings tests import, along with tests of its own.
 * prefs() reads the application's "preferences" file, and features() opens Settings and its row 1
 * features list. open() shows a row's page by title, advanced() opens row 7's Advanced Features
 * list and detail() returns a row's text. Each test sets a feature on a page and waits for
 * StandInApp.server to record it. It then clears the in-memory copy on MyApplication and launches
 * again to see the value come back. Every helper finds lists through fields on MyApplication, so a
 * page must have been shown before its field is read.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Settings tab, SelvaLor features, each set from the start against the server stand-in
 * on 127.0.0.1 and read back by a second launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsFeaturesTest {

    @Before
    public void registered() {
        // Every test starts registered; the static helpers used by other classes assume the same.
        StandInApp.registered();
    }

    static SharedPreferences prefs() {
        // Goes through the application rather than an activity, so the static helpers work without
        // one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Launches the app and opens the Settings tab's SelvaLor Features page. */
    static MainActivity features() throws InterruptedException {
        // Each call builds a new activity on the same application; the tests use a second call to
        // model a restart.
        return features(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity features(MainActivity ma) throws InterruptedException {
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // The condition never holds, so this just lets launch work run for 2 s before navigating.
        waitFor(() -> false, 2000);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        // Row 1 of Settings; the features list field is set once that page is built, hence the 2 s
        // wait.
        clickRow(myApp.recyclerView_settings, 1);
        assertTrue("features", waitFor(() -> myApp.recyclerView_settingsSelvaLorFeatures != null, 2000));
        return ma;
    }

    static Fragment open(MainActivity ma, int row, int tag) throws InterruptedException {
        clickRow(((MyApplication) ma.getApplicationContext()).recyclerView_settingsSelvaLorFeatures, row);
        // This wait's result is not asserted; the assertNotNull below reports a missing page by
        // its title instead.
        waitFor(() -> shown(ma, tag) != null, 2000);
        Fragment f = shown(ma, tag);
        assertNotNull(ma.getString(tag), f);
        return f;
    }

    @Test
    public void spamFilteringAndCallerIdReachTheServerAndSurviveARestart() throws Exception {
        MainActivity ma = features();
        // Row 5 is Spam Call Filtering and row 1 My Caller ID; on the spam page, button1 is yes.
        Fragment spam = open(ma, 5, R.string.title_spam_call_filtering);
        StandInApp.click(spam.getView().findViewById(R.id.button1)); // yes
        StandInApp.click(spam.getView().findViewById(R.id.button_done));
        // StandInApp.server keeps feature values as strings, so on is "1".
        assertTrue("spam filter sent", waitFor(() -> "1".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER)), 10000));

        Fragment callerId = open(ma, 1, R.string.title_settings_my_caller_id);
        StandInApp.click(callerId.getView().findViewById(R.id.button2)); // the cell phone's own number
        StandInApp.click(callerId.getView().findViewById(R.id.button_done));
        assertTrue("caller ID sent", waitFor(() -> StandInApp.server.callerIdType == ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER, 10000));

        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        myApp.spamCallFiltering = 0; // a restart starts these afresh
        myApp.callerIdType = 0;
        MainActivity again = features();
        open(again, 5, R.string.title_spam_call_filtering);
        // With the fields zeroed first, 1 here can only come from what the second launch loaded.
        assertEquals(1, myApp.spamCallFiltering);
        open(again, 1, R.string.title_settings_my_caller_id);
        // Likewise the original-number caller ID comes back only from the second launch.
        assertEquals(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER, myApp.callerIdType);
    }

    @Test
    public void theKeypadsDndButtonFollowsDoNotDisturb() throws Exception {
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        BottomNavigationView tabs = ma.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_keypad);
        assertTrue("keypad tab", waitFor(() -> shown(ma, R.string.title_keypad) != null, 5000));
        View dndButton = shown(ma, R.string.title_keypad).getView().findViewById(R.id.button_dnd);
        // With do-not-disturb off, the keypad's DND button starts INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dndButton.getVisibility());

        tabs.setSelectedItemId(R.id.navigation_settings); // on in the dialer settings
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        // Row 5 is Dialer Settings and its row 0 Do Not Disturb; button1 turns it on.
        clickRow(myApp.recyclerView_settings, 5);
        clickRow(myApp.recyclerView_settingsDialerSettings, 0);
        Fragment dnd = shown(ma, R.string.title_settings_do_not_disturb);
        StandInApp.click(dnd.getView().findViewById(R.id.button1));
        StandInApp.click(dnd.getView().findViewById(R.id.button_done));
        assertTrue("on sent", waitFor(() -> "1".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_DND)), 10000));

        tabs.setSelectedItemId(R.id.navigation_keypad);
        // Each poll finds the keypad and its button again, until the button reads VISIBLE or 5 s
        // pass.
        assertTrue("shown on", waitFor(() -> shown(ma, R.string.title_keypad) != null
                && shown(ma, R.string.title_keypad).getView().findViewById(R.id.button_dnd).getVisibility() == View.VISIBLE, 5000));

        View onButton = shown(ma, R.string.title_keypad).getView().findViewById(R.id.button_dnd);
        // This keeps a reference to the button's view, and the last check watches this same view
        // go back to INVISIBLE.
        StandInApp.click(onButton); // the button opens the same page: off
        assertTrue(waitFor(() -> shown(ma, R.string.title_settings_do_not_disturb).getView() != null, 2000));
        dnd = shown(ma, R.string.title_settings_do_not_disturb);
        StandInApp.click(dnd.getView().findViewById(R.id.button2));
        StandInApp.click(dnd.getView().findViewById(R.id.button_done));
        // button2 turns it off, which the server records as "0".
        assertTrue("off sent", waitFor(() -> "0".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_DND)), 10000));
        assertTrue("hidden off", waitFor(() -> onButton.getVisibility() == View.INVISIBLE, 3000));
    }

    @Test
    public void afterTheImportantNoticeOnACellPhoneTheSettingsTabShowsTheFeaturesDot() throws Exception {
        // The telephony shadow gets a network operator and SIM operator name before launch, so the
        // app finds them at start.
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setNetworkOperator("310260");
        phone.setSimOperatorName("Carrier One");
        // Committed before launch, so the app starts with onboarding already marked done.
        prefs().edit().putBoolean("ON_BOARDING_DONE", true).commit();
        MainActivity ma = StandInApp.startOnKeypad();
        StandInApp.click(ma.findViewById(R.id.navigation_recents)); // and back, the SIP core up
        StandInApp.click(ma.findViewById(R.id.navigation_keypad));
        String notice = ma.getString(R.string.title_new_onboarding_page019);
        // The notice is found by its title through StandInApp.shown, within 3 s of returning to
        // the keypad.
        assertTrue("notice", waitFor(() -> StandInApp.shown(notice) != null, 3000));
        StandInApp.click(StandInApp.shown(notice).getView().findViewById(R.id.button_done));
        // 500 ms for the Done tap to take effect before the Settings tab is opened.
        waitFor(() -> false, 500);

        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        String title = detail(((MyApplication) ma.getApplicationContext()).recyclerView_settings, 1);
        // Ignoring trailing spaces, row 1's text must end with the dot character; the row text
        // doubles as the failure message.
        assertTrue(title, title.trim().endsWith("\u25CF"));
    }

    /** From the features page into Advanced Features; the rows laid out. */
    static RecyclerView advanced(MainActivity ma) throws InterruptedException {
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        clickRow(myApp.recyclerView_settingsSelvaLorFeatures, 7);
        // The wait covers attachment as well as the field, so the rows are ready to be clicked.
        assertTrue("advanced", waitFor(() -> myApp.recyclerView_settingsAdvancedFeatures != null
                && myApp.recyclerView_settingsAdvancedFeatures.isAttachedToWindow(), 2000));
        return myApp.recyclerView_settingsAdvancedFeatures;
    }

    static String detail(RecyclerView list, int position) {
        // Laying out at 1080 by 4000 creates the view holders before one is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        StringBuilder sb = new StringBuilder();
        // StartApp.texts appends the texts found under the row's view to sb.
        StartApp.texts(list.findViewHolderForAdapterPosition(position).itemView, sb);
        return sb.toString();
    }

    @Test
    public void voicemailPinAndCellularCallingModeReachTheServerAndSurviveARestart() throws Exception {
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setNetworkOperator("310260");
        phone.setSimOperator("310260");
        phone.setSimOperatorName("Carrier One");
        MainActivity ma = features();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        RecyclerView list = advanced(ma);

        clickRow(list, 1); // Remote Voicemail Access
        Fragment pin = shown(ma, R.string.title_vm_pin_code);
        StandInApp.click(pin.getView().findViewById(R.id.button1)); // on
        ((EditText) pin.getView().findViewById(R.id.button3_edittext)).setText("4321");
        StandInApp.click(pin.getView().findViewById(R.id.button_done));
        assertTrue("PIN sent", waitFor(() -> "4321".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE)), 10000));

        clickRow(list, 2); // Cellular Calling Mode, after its warning
        // Row 2 first shows a warning AlertDialog, and its positive button leads on to the mode
        // page.
        StandInApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> shown(ma, R.string.title_cellular_calling_mode) != null, 2000));
        Fragment ccm = shown(ma, R.string.title_cellular_calling_mode);
        StandInApp.click(ccm.getView().findViewById(R.id.button1)); // on: the dialing instructions follow
        assertTrue("instructions", waitFor(() -> shown(ma, R.string.title_settings_dialing_instructions) != null, 2000));
        // Done on the instructions page must close it, shown() returning null, before the mode
        // page's own Done is tapped.
        StandInApp.click(shown(ma, R.string.title_settings_dialing_instructions).getView().findViewById(R.id.button_done));
        assertTrue(waitFor(() -> shown(ma, R.string.title_settings_dialing_instructions) == null, 2000));
        StandInApp.click(ccm.getView().findViewById(R.id.button_done));
        assertTrue("mode sent", waitFor(() -> "1".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE)), 10000));

        myApp.vM_PinCode = ""; // a restart starts these afresh
        myApp.cellularCallingMode = 0;
        RecyclerView again = advanced(features());
        // Both rows must show the Enabled string after the fields were cleared, proving the values
        // came back on the second launch; each row's text is the failure message.
        assertTrue(detail(again, 1), detail(again, 1).contains(ma.getString(R.string.Enabled)));
        assertTrue(detail(again, 2), detail(again, 2).contains(ma.getString(R.string.Enabled)));
        // The PIN itself is restored as "4321", not just shown as enabled.
        assertEquals("4321", myApp.vM_PinCode);
    }
}
