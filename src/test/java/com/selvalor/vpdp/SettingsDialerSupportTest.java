/*
 * Exercises Settings pages that act on the phone itself as well as the server. It covers touch
 * tone, vibration, speaker and flash choices and their effect on the keypad, and support pages
 * loading URLs into a WebView. It also checks the email, text and store intents Robolectric
 * captures, the shown version and the lab-mode switch. start() gives each test a fresh registered
 * launch. openSettingsRow and choose walk the bottom navigation, a Settings list and a two-button
 * page. pressKeyOne presses the keypad's 1 key so the vibrator and tone-generator shadows can be
 * checked.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Settings tab, dialer settings, support, feedback and device information.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsDialerSupportTest {

    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() throws Exception {
        StandInApp.registered();
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        // The condition never holds, so this just lets launch work run for 2 s.
        waitFor(() -> false, 2000);
    }

    private SharedPreferences prefs() {
        return ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private void openSettingsRow(int row) throws Exception {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        // Rows are positions in the Settings list, e.g. 5 for Dialer Settings, 7 for Support, 8
        // for Feedback and 2 for Device Information.
        clickRow(myApp.recyclerView_settings, row);
    }

    /** Opens a two-choice dialer page at row, picks button (1 or 2) and presses Done. */
    private void choose(int row, int tag, int button) throws Exception {
        clickRow(myApp.recyclerView_settingsDialerSettings, row);
        Fragment page = shown(ma, tag);
        // The page's title string is the failure message, so a wrong row reports which page was
        // expected.
        assertNotNull(ma.getString(tag), page);
        // Any value other than 1 picks button2, so 2 and, say, 0 behave alike.
        StandInApp.click(page.getView().findViewById(button == 1 ? R.id.button1 : R.id.button2));
        StandInApp.click(page.getView().findViewById(R.id.button_done));
        // 500 ms for the choice to be written before the next row or assertion.
        waitFor(() -> false, 500);
    }

    private void pressKeyOne() throws Exception {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_keypad);
        assertTrue("keypad", waitFor(() -> myApp.keypadFragment != null && myApp.keypadFragment.getView() != null, 3000));
        // While tone and vibration are enabled, each press of this key should play one tone and
        // vibrate.
        StandInApp.click(myApp.keypadFragment.getView().findViewById(R.id.ib_num_1));
    }

    @Test
    public void touchToneAndVibrationTurnedOffLeaveTheKeypadSilent() throws Exception {
        Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
        pressKeyOne();
        // Before any change, one press both vibrates and plays exactly one tone.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        waitFor(() -> false, 300);

        openSettingsRow(5); // Dialer Settings
        // Dialer rows 1 to 3 (tone, vibration, speaker) take button2, which is off; row 4 (LED
        // flash) takes button1, which is on.
        choose(1, R.string.title_settings_enable_touch_tone, 2);
        choose(2, R.string.title_settings_enable_touch_vibration, 2);
        choose(3, R.string.title_enable_speaker_mode, 2);
        choose(4, R.string.title_enable_led_flash_for_alerts, 1);
        // Each read's default is the opposite of the expected value, so every assertion shows the
        // key was actually stored.
        assertFalse(prefs().getBoolean("dial_enable_dial_tone", true));
        assertFalse(prefs().getBoolean("dial_enable_haptic", true));
        assertFalse(prefs().getBoolean("SPEAKER_PHONE_MODE", true));
        assertTrue(prefs().getBoolean("KEY_FLASH_LIGHT", false));

        pressKeyOne();
        // After the second press the count stays at 1 and nothing vibrates: no new tone was played
        // and no vibration started.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void userGuideAndFaqLoadTheirAddresses() throws Exception {
        openSettingsRow(7); // Support
        clickRow(myApp.recyclerView_settingsSupport, 0);
        Fragment guide = shown(ma, R.string.title_settings_support_getting_started_user_guide);
        // The shadow reports the last URL the page's WebView loaded, which must be the
        // application's user-guide URL.
        assertEquals(myApp.gettingStartedUserGuideURL,
                shadowOf((WebView) guide.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        // Pops the guide so the Support list is on top again for the next row.
        ma.getSupportFragmentManager().popBackStackImmediate();

        clickRow(myApp.recyclerView_settingsSupport, 1);
        Fragment faq = shown(ma, R.string.title_settings_support_frequently_asked_questions);
        assertEquals(myApp.frequentlyAskedQuestionsURL,
                shadowOf((WebView) faq.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void emailAndTextSupportStartTheirApps() throws Exception {
        openSettingsRow(7); // Support
        clickRow(myApp.recyclerView_settingsSupport, 4); // Email
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        // Item 0 starts a chooser; the email itself is the intent carried in its EXTRA_INTENT.
        choices.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(ma).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Support Request from"));

        // commit() writes synchronously, so the Text row reads this number; the resulting intent's
        // data is "sms:" followed by it.
        prefs().edit().putString("KEY_SUPPORT_SMS", "8005550142").commit();
        clickRow(myApp.recyclerView_settingsSupport, 5); // Text
        choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        choices.performItemClick(null, 0, 0);
        Intent sms = shadowOf(ma).getNextStartedActivity();
        assertEquals("sms:8005550142", sms.getDataString());
    }

    @Test
    public void reviewOpensTheStorePageAndReportAnIssueAnEmail() throws Exception {
        openSettingsRow(8); // Feedback
        RecyclerView feedback = myApp.recyclerView_settingsFeedback;
        clickRow(feedback, 0);
        Intent store = shadowOf(ma).getNextStartedActivity();
        // Review opens the store through a market URI built from the app's own package name.
        assertEquals("market://details?id=" + ma.getPackageName(), store.getDataString());

        // Report an Issue also goes through a chooser, with an email whose subject starts "Issue
        // Report".
        clickRow(feedback, 1);
        Intent email = shadowOf(ma).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Issue Report"));
    }

    @Test
    public void deviceInformationShowsTheVersionAndLabModeReachesTheServer() throws Exception {
        openSettingsRow(2); // Device Information
        RecyclerView info = myApp.recyclerView_settingsDeviceInformation;
        // Measuring and laying out at 1080 by 4000 creates the rows' view holders; before a
        // layout, findViewHolderForAdapterPosition returns null.
        info.measure(0, 0);
        info.layout(0, 0, 1080, 4000);
        String version = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionName;
        assertNotNull(version);
        TextView detail = info.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.settings_detail);
        // Row 0's detail must equal the package's versionName once surrounding whitespace is
        // trimmed.
        assertEquals(version, detail.getText().toString().trim());

        clickRow(info, 4); // Lab Mode
        Fragment lab = shown(ma, R.string.title_lab_mode);
        StandInApp.click(lab.getView().findViewById(R.id.button1)); // off: a first run starts in lab mode
        StandInApp.click(lab.getView().findViewById(R.id.button_done));
        // button1 is the off choice here, so the server's lab-mode feature must read "0".
        assertTrue("sent", waitFor(() -> "0".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_LAB_MODE)), 10000));
    }
}
