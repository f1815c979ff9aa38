/*
 * Checks that caption choices land in two places. The first is StandInApp.server's recorded
 * language, ASR type and request list; the second is the "preferences" shared-preference file.
 * start() gives every test a fresh registered launch and lets startup work run for 2 s.
 * openCaptionMode walks the bottom navigation to Settings and its row 4. The keypad's caption
 * button and the Settings row open the same default-caption-mode page, so the first test reaches
 * it from the keypad and the second from Settings.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings tab, caption mode: the default caption mode and language reach the server
 * stand-in; unstable-network alerts and caption
 * rating are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsCaptionModeTest {

    /**
     * JUnit builds a new instance per test, so these fields are set afresh by start() and never
     * shared between tests.
     */
    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() throws Exception {
        StandInApp.registered();
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        // The condition never holds, so waitFor just lets 2 s pass for launch-time work to settle.
        waitFor(() -> false, 2000);
    }

    private SharedPreferences prefs() {
        // Reads the same "preferences" file the assertions expect the app to write.
        return ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private void openCaptionMode() throws Exception {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        // Tab switching happens asynchronously, so the Settings fragment is awaited before its
        // list is used.
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        clickRow(myApp.recyclerView_settings, 4); // Caption Mode
    }

    @Test
    public void spanishChosenFromTheKeypadReachesTheServer() throws Exception {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_keypad);
        // keypadFragment and its view exist only once the keypad tab is built, hence the wait.
        assertTrue("keypad", waitFor(() -> myApp.keypadFragment != null && myApp.keypadFragment.getView() != null, 3000));
        TextView button = myApp.keypadFragment.getView().findViewById(R.id.button_caption_mode);
        StandInApp.click(button);
        // Half a second for the mode page to be shown before shown() looks it up.
        waitFor(() -> false, 500);
        Fragment mode = shown(ma, R.string.title_settings_default_caption_mode);
        StandInApp.click(mode.getView().findViewById(R.id.linearlayout_400)); // AI - Spanish
        StandInApp.click(mode.getView().findViewById(R.id.button_done));

        // The Spanish AI choice must leave the server with MIPX_LANG_SPN, an ASR control request
        // and MIPX_ASR_ONLY.
        assertTrue("language sent", waitFor(() -> StandInApp.server.language == ParameterID.MIPX_LANG_SPN, 10000));
        assertTrue("asr sent", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_ASR_CTRL), 10000));
        assertEquals(ParameterID.MIPX_ASR_ONLY, StandInApp.server.asrType);
        assertEquals(ma.getString(R.string.spanish), prefs().getString("caption_language", ""));
        // The keypad button's label is rebuilt from the choice: the ai string followed by " - ES".
        String title = ma.getString(R.string.ai) + " - ES";
        assertTrue("the keypad's button follows", waitFor(() -> myApp.keypadFragment.getView() != null
                && title.contentEquals(((TextView) myApp.keypadFragment.getView().findViewById(R.id.button_caption_mode)).getText()), 5000));
    }

    @Test
    public void humanCaptionsWithAiFallbackChosenInTheSettingsReachTheServer() throws Exception {
        openCaptionMode();
        clickRow(myApp.recyclerView_settingsCaptionMode, 0); // Default Caption Mode
        Fragment mode = shown(ma, R.string.title_settings_default_caption_mode);
        StandInApp.click(mode.getView().findViewById(R.id.linearlayout_200)); // Human - English
        ((CompoundButton) mode.getView().findViewById(R.id.switch302)).setChecked(true);
        StandInApp.click(mode.getView().findViewById(R.id.button_done));

        assertTrue("asr sent", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_ASR_CTRL), 10000));
        assertEquals(ParameterID.MIPX_ASR_CA_PRIORITY, StandInApp.server.asrType);
        assertEquals(ParameterID.MIPX_LANG_ENG, StandInApp.server.language);
        // The stored CAPTION_ASR holds the display string ca_priority, not the protocol constant.
        assertEquals(ma.getString(R.string.ca_priority), prefs().getString("CAPTION_ASR", ""));
    }

    @Test
    public void networkAlertsAndCaptionRatingTurnedOffAreKept() throws Exception {
        openCaptionMode();
        clickRow(myApp.recyclerView_settingsCaptionMode, 1); // Unstable Network Alerts
        Fragment alerts = shown(ma, R.string.title_settings_network_alert_sensitivity);
        // button2 is the off choice on both pages; Done commits it, and the 500 ms pause lets the
        // write land before the read.
        StandInApp.click(alerts.getView().findViewById(R.id.button2));
        StandInApp.click(alerts.getView().findViewById(R.id.button_done));
        waitFor(() -> false, 500);
        assertEquals(ma.getString(R.string.disable), prefs().getString("CAPTION_NETWORK_ALERT_SENSITIVITY", ""));

        clickRow(myApp.recyclerView_settingsCaptionMode, 2); // Caption Rating
        Fragment rating = shown(ma, R.string.title_settings_caption_rating);
        StandInApp.click(rating.getView().findViewById(R.id.button2));
        StandInApp.click(rating.getView().findViewById(R.id.button_done));
        waitFor(() -> false, 500);
        // The read defaults to true, so false proves the value was written.
        assertFalse(prefs().getBoolean("CAPTION_RATING_OPTION", true));
    }
}
