/*
 * Runs sign-in and the first-run pages of MainActivity under Robolectric against the StandInApp
 * server. Helpers wait for a page by its title string, found with SignInTest.shown, and click a
 * view on it; permission prompts are answered by calling onRequestPermissionsResult on the
 * activity for the last request Robolectric recorded. firstRun walks the pages in the order the
 * app shows them and ends once the keypad is up, after which the tests check what reached the
 * server, the stored preferences and the status bar. Other tests follow the web links of the
 * sign-in and welcome pages and a refused password.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SignInTest.openSignIn;
import static com.selvalor.vpdp.SignInTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-run pages after sign-in, against the server stand-in on 127.0.0.1: each page in turn,
 * each choice sent or stored, ending on the keypad tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OnboardingTest {

    private static SharedPreferences prefs() {
        // The app's own preferences file, read to check what the first run stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Waits for the page with this title and clicks the view id on it. */
    private static Fragment click(int title, int id) throws InterruptedException {
        String tag = RuntimeEnvironment.getApplication().getString(title);
        // The assert message is the page title, so a failure names the page that never came.
        assertTrue(tag, waitFor(() -> shown(tag) != null, 5000));
        Fragment page = shown(tag);
        StandInApp.click(page.getView().findViewById(id));
        return page;
    }

    /** The user answers the permission dialog the page asked for. */
    private static void allow() throws InterruptedException {
        answer(true);
    }

    private static void answer(boolean allow) throws InterruptedException {
        // The current activity, which may not be the one the test started.
        MainActivity ma = MainActivity.instance();
        // Robolectric records the request instead of showing a prompt; the latest one recorded is
        // answered.
        ShadowActivity.PermissionsRequest request = shadowOf(ma).getLastRequestedPermission();
        assertNotNull("permission asked", request);
        // Only an allow really grants the permissions, so later permission checks see them; a
        // refusal leaves them denied.
        if (allow) shadowOf(ma.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        // One result per permission asked, all alike: two permissions allowed give GRANTED,
        // GRANTED.
        java.util.Arrays.fill(granted, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered straight to the activity with the request's own code, as the system would
        // after the user answers.
        ma.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // 300 ms for the page to react before the next step.
        waitFor(() -> false, 300);
    }

    /** The status bar's icons show on it: dark ones on a white bar, light ones on a black bar. */
    private static void iconsShow() {
        Window window = MainActivity.instance().getWindow();
        boolean dark = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        // A white bar must come with the light-status-bar flag set, else the icons would be the
        // bar's own colour.
        assertEquals(dark ? Color.WHITE : Color.BLACK, window.getStatusBarColor());
    }

    private static String loaded(int title) throws InterruptedException {
        String tag = RuntimeEnvironment.getApplication().getString(title);
        assertTrue(tag, waitFor(() -> shown(tag) != null, 3000));
        WebView web = shown(tag).getView().findViewById(R.id.webView);
        // The URL last loaded into the page's WebView.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theWelcomeAndSignInLinksLoadTheirPages() throws Exception {
        NewOnboardingPage003Fragment signIn = openSignIn();
        StandInApp.click(signIn.getView().findViewById(R.id.textview_register));
        assertEquals("https://mypage.vendor.example/register.php?m=aos&v=2",
                loaded(R.string.title_new_onboarding_page003_register));
        // Pops the register page, back to sign-in, before the next link.
        MainActivity.instance().getSupportFragmentManager().popBackStackImmediate();
        StandInApp.click(signIn.getView().findViewById(R.id.textview_forgot_password));
        assertEquals("https://mypage.vendor.example/account_recover.php?m=aos&v=2",
                loaded(R.string.title_new_onboarding_page003_forgot_password));

        // Back to the welcome page: its Terms of Service and Privacy Policy links
        MainActivity ma = MainActivity.instance();
        ma.getSupportFragmentManager().popBackStackImmediate();
        // Two pops, the forgot-password page then sign-in, leave the welcome page on top.
        ma.getSupportFragmentManager().popBackStackImmediate();
        TextView message = shown(ma.getString(R.string.title_new_onboarding_page002)).getView().findViewById(R.id.message02);
        // The message's clickable spans in text order: Terms of Service first, then Privacy
        // Policy.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The span's onClick is called directly with the message view, as no touch reaches it
        // here.
        links[0].onClick(message);
        assertEquals("https://mypage.vendor.example/app/terms_service.html",
                loaded(R.string.title_new_onboarding_page002_terms_of_service));
        ma.getSupportFragmentManager().popBackStackImmediate();
        links[1].onClick(message);
        assertEquals("https://mypage.vendor.example/app/privacy_policy.html",
                loaded(R.string.title_new_onboarding_page002_privacy_policy));
    }

    @Test
    public void aRefusedPasswordOffersTheResetPageOverTheActivationScreen() throws Exception {
        SignInTest.signIn(openSignIn(), StandInApp.PHONE, "wrong");
        String refusal = RuntimeEnvironment.getApplication().getString(R.string.wrong_password_msg);
        // Up to 10 s for the server to refuse the wrong password and the dialog to show.
        assertTrue("refusal", waitFor(() -> StandInApp.dialogShowing(refusal) != null, 10000));
        // The negative button is the one that leads to the reset page.
        StandInApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));

        assertEquals("https://mypage.vendor.example/account_recover.php?m=aos&v=2",
                loaded(R.string.title_new_onboarding_page003_forgot_password));
        // The activation screen must be started as well as the reset page shown.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("activation screen", started);
        assertEquals(ActivationActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Sign-in and every first-run page, notifications allowed or refused, on to the keypad tab. */
    private static void firstRun(boolean notifications) throws InterruptedException {
        SignInTest.signIn(openSignIn(), StandInApp.PHONE, StandInApp.PASSWORD);

        // Each click waits up to 5 s for its page before pressing.
        click(R.string.title_new_onboarding_page004, R.id.button);
        click(R.string.title_new_onboarding_page005, R.id.button);
        // After page 005 the server already holds text-to-speech off as "0"; page 018 turns it on
        // later.
        assertEquals("text-to-speech off", "0", StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_TTS));
        allow();                                                     // microphone
        allow();                                                     // bluetooth
        click(R.string.title_new_onboarding_page020, R.id.button);
        // Only the notification prompt is answered as the caller chooses, so a refusal can be
        // tested.
        answer(notifications);                                       // notifications
        click(R.string.title_new_onboarding_page006, R.id.button);
        allow();                                                     // phone
        click(R.string.title_new_onboarding_page007, R.id.button);
        // The status bar is checked here, between the phone and location prompts, in light and
        // dark mode alike.
        iconsShow();
        allow();                                                     // location
        click(R.string.title_new_onboarding_page011, R.id.button);
        // These choices are what the first test checks: CA priority captions, the original caller
        // number, spam filter on and text-to-speech on.
        click(R.string.title_new_onboarding_page014, R.id.button_caption_ca);
        click(R.string.title_new_onboarding_page015, R.id.button_cell_number);
        click(R.string.title_new_onboarding_page016, R.id.button_spam_filter_on);
        click(R.string.title_new_onboarding_page018, R.id.button_tts_enable);
        click(R.string.title_new_onboarding_page019, R.id.button_done);

        String keypad = RuntimeEnvironment.getApplication().getString(R.string.title_keypad);
        // The run counts as done only once the keypad page shows.
        assertTrue("keypad tab", waitFor(() -> shown(keypad) != null, 5000));
    }

    @Test
    public void theFirstRunPagesInOrderSendTheirChoicesAndEndOnTheKeypad() throws Exception {
        firstRun(true);
        assertTrue("SIP service up with Bluetooth allowed", StandInApp.sipServiceUp());
        assertTrue(prefs().getBoolean("APP_ACTION_REGISTER", false));
        assertTrue(prefs().getBoolean("ON_BOARDING_DONE", false));
        // The caption choice is stored as the text of R.string.ca_priority and sent as
        // MIPX_ASR_CA_PRIORITY.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ca_priority), prefs().getString("CAPTION_ASR", ""));
        assertEquals(ParameterID.MIPX_ASR_CA_PRIORITY, StandInApp.server.asrType);
        assertEquals(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER, StandInApp.server.callerIdType);
        // Features reach the server as the strings "1" or "0".
        assertEquals("1", StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER));
        assertEquals("1", StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_TTS));
    }

    @Test
    public void inDarkModeTheFirstRunPagesShowTheirStatusBarIcons() throws Exception {
        // The default night mode is process-wide; the finally block restores it so later tests in
        // this JVM do not start in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        try {
            firstRun(true);
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void afterRefusingNotificationsTheKeypadRemindersEnableOpensTheAppsDetailsPage() throws Exception {
        firstRun(false);
        String reminder = "Enable notifications so we can inform you of incoming calls and voicemail messages.";
        assertTrue("reminder", waitFor(() -> StandInApp.dialogShowing(reminder) != null, 5000));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // the first run's permission requests
        // The reminder's positive button is its enable choice.
        StandInApp.click(((AlertDialog) StandInApp.dialogShowing(reminder)).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> false, 300);

        // The started intent is the app details settings page.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The app stays open behind the settings page.
        assertFalse("app goes on", MainActivity.instance().isFinishing());
    }
}
