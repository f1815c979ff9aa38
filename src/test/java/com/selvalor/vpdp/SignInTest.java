package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalor.vpdp.server.StandInServer;

import androidx.fragment.app.Fragment;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * Sign-in from the start: splash, the welcome page (002), the sign-in page (003) against the
 * server stand-in on 127.0.0.1, and on to the keypad tab with the registration stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SignInTest {

    static final String PHONE = StandInApp.PHONE;
    static final String PASSWORD = StandInApp.PASSWORD;

    /**
     * Returns the tagged fragment only while it is visible, or null when there is no current
     * MainActivity, no such fragment, or it is hidden. Waits built on it pass only once the page
     * is really on screen.
     */
    static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** Start, welcome page, Get Started: the sign-in page. */
    static NewOnboardingPage003Fragment openSignIn() throws InterruptedException {
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.pushToken();
        String welcome = ma.getString(R.string.title_new_onboarding_page002);
        assertTrue("welcome page", waitFor(() -> shown(welcome) != null, 5000));
        // The welcome page's button is Get Started; the sign-in page must then become visible
        // within two seconds.
        StandInApp.click(shown(welcome).getView().findViewById(R.id.button));
        String signIn = ma.getString(R.string.title_new_onboarding_page003);
        assertTrue("sign-in page", waitFor(() -> shown(signIn) != null, 2000));
        return (NewOnboardingPage003Fragment) shown(signIn);
    }

    /**
     * Fills both fields and taps Login without waiting, so callers poll for the outcome.
     */
    static void signIn(Fragment page, String number, String password) {
        ((EditText) page.getView().findViewById(R.id.edittext_phoneNumber)).setText(number);
        ((EditText) page.getView().findViewById(R.id.edittext_password)).setText(password);
        StandInApp.click(page.getView().findViewById(R.id.button_login));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void signInLeadsToTheKeypadWithTheRegistrationStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        StandInApp.server.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;

        // The number is typed with formatting, yet Original_PhoneNumber must afterwards equal
        // PHONE.
        signIn(openSignIn(), "(555) 555-0123", PASSWORD);

        assertTrue("registered", waitFor(() -> prefs().getBoolean("APP_ACTION_REGISTER", false), 10000));
        assertTrue(StandInApp.server.registered);
        assertEquals(PHONE, prefs().getString("Original_PhoneNumber", ""));
        assertEquals(StandInApp.server.captionNumber, prefs().getString("CaptionUserNumber", ""));

        String keypad = app.getString(R.string.title_keypad);
        assertTrue("keypad tab", waitFor(() -> shown(keypad) != null, 5000));
        // Once the keypad shows, the app must go on to ask for subscriber info and voicemail info.
        assertTrue("subscriber info asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SUBS_INFO_GET), 5000));
        assertTrue("voicemail info asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_GET_VM_INFO_V5), 5000));
        // The server holds the app's own version: no update is offered, so its text is not asked for.
        assertFalse("update text asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2), 2000));
        // The stand-in is the test bed (src/test/resources/hosts): the keypad's status line shows its type.
        assertTrue("server type", waitFor(() -> "TB".contentEquals(((android.widget.TextView) shown(keypad).getView()
                .findViewById(R.id.textview_server_type)).getText()), 5000));
    }

    /**
     * Signs in again from the start, the first-run pages done before and the permissions granted,
     * with the phone's contacts; the Settings tab once on the keypad.
     */
    static MainActivity signedInOnSettings() throws InterruptedException {
        MainActivity ma = signedIn();
        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        assertTrue("settings tab", waitFor(() -> shown(ma.getString(R.string.title_settings)) != null, 3000));
        return ma;
    }

    /** Signs in again from the start as signedInOnSettings does, up to the keypad. */
    static MainActivity signedIn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean("ON_BOARDING_DONE", true).commit();
        StandInApp.firstRunGranted();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        signIn(openSignIn(), PHONE, PASSWORD);
        // Taken right after Login is clicked, and returned once the keypad is visible.
        MainActivity ma = MainActivity.instance();
        assertTrue("keypad tab", waitFor(() -> shown(app.getString(R.string.title_keypad)) != null, 10000));
        return ma;
    }

    /** Picks the first choice, "Send ...", of the dialog on top. */
    private static void sendChoice() {
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        assertTrue(choices.isShown());
        // performItemClick with the first child at position 0 runs the list's item listener as a
        // tap would.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
    }

    @Test
    public void theServersSupportNumberAndEmailReachTheSupportPage() throws Exception {
        MainActivity ma = signedInOnSettings();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // the reply was handled to its end: the support contacts were added with the server's number
        try (Cursor c = ma.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name = ?",
                new String[]{ma.getString(R.string.selvalor_support_text)}, null)) {
            // moveToFirst is false when no contact with that display name was written. The
            // try-with-resources closes the cursor either way.
            assertTrue("support text contact", c.moveToFirst());
            assertEquals(StandInApp.server.supportSms, c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }

        // Support keeps its list in recyclerView_settingsSupport. Row 5 offers a text and row 4 an
        // email, each through a dialog whose first choice sends.
        SettingsServiceTest.clickRow(myApp.recyclerView_settings, 7); // Support
        SettingsServiceTest.clickRow(myApp.recyclerView_settingsSupport, 5); // Send a text
        sendChoice();
        // The text goes out as an sms: URI to the server's number. The email intent travels inside
        // the started intent's EXTRA_INTENT, with the server's address as its only recipient.
        assertEquals("sms:" + StandInApp.server.supportSms, shadowOf(ma).getNextStartedActivity().getDataString());

        SettingsServiceTest.clickRow(myApp.recyclerView_settingsSupport, 4); // Email
        sendChoice();
        Intent email = shadowOf(ma).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{StandInApp.server.supportEmail}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void callerIdOffersTheCaptionNumberTheServerGaveAndThePhone() throws Exception {
        MainActivity ma = signedInOnSettings();
        // My Caller ID is entry 1 of the features list. Both choices must show, formatted by
        // Lf_PhoneFormat.number: the caption number from the server and the subscriber's own
        // phone.
        Fragment callerId = SettingsFeaturesTest.open(SettingsFeaturesTest.features(ma), 1, R.string.title_settings_my_caller_id);
        TextView caption = callerId.getView().findViewById(R.id.button1_textview);
        TextView phone = callerId.getView().findViewById(R.id.button2_textview);
        assertTrue(caption.isShown() && phone.isShown());
        assertEquals(Lf_PhoneFormat.number(StandInApp.server.captionNumber), caption.getText().toString());
        assertEquals(Lf_PhoneFormat.number(PHONE), phone.getText().toString());
    }

    @Test
    public void aShortNumberIsRefusedBeforeAnythingIsSent() throws Exception {
        NewOnboardingPage003Fragment page = openSignIn();
        signIn(page, "555012", PASSWORD);
        waitFor(() -> false, 1500);

        assertTrue("nothing sent", StandInApp.server.requests.isEmpty());
        assertFalse(prefs().getBoolean("APP_ACTION_REGISTER", false));
        assertTrue(page.getView().findViewById(R.id.edittext_phoneNumber).hasFocus());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() throws Exception {
        signIn(openSignIn(), PHONE, "wrong");

        String refusal = RuntimeEnvironment.getApplication().getString(R.string.wrong_password_msg);
        assertTrue("refusal shown", waitFor(() -> StandInApp.dialogShowing(refusal) != null, 10000));
        assertFalse(StandInApp.server.registered);
        assertFalse(prefs().getBoolean("APP_ACTION_REGISTER", false));
    }

    @Test
    public void aReplyWithABadChecksumRegistersNothing() throws Exception {
        // Between app and stand-in: the reply passes with its checksum byte changed.
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName(StandInServer.HOST));
        Thread thread = new Thread(() -> {
            try (Socket app = relay.accept(); Socket server = new Socket(StandInServer.HOST, StandInApp.server.port())) {
                byte[] buf = new byte[2048];
                int n = app.getInputStream().read(buf);
                server.getOutputStream().write(buf, 0, n);
                n = server.getInputStream().read(buf);
                buf[n - 1]++;
                app.getOutputStream().write(buf, 0, n);
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
        NewOnboardingPage003Fragment page = openSignIn();
        ((MyApplication) RuntimeEnvironment.getApplication()).TCP_REGISTRATION_SERVER_PORT = relay.getLocalPort();
        signIn(page, PHONE, PASSWORD);
        // Waits up to ten seconds for the relay to finish, then one more second for the app to
        // handle the changed reply.
        thread.join(10000);
        waitFor(() -> false, 1000);
        relay.close();

        assertTrue("the server took it", StandInApp.server.registered);
        assertFalse(prefs().getBoolean("APP_ACTION_REGISTER", false));
        assertEquals("", prefs().getString("CaptionCenterNumber", ""));
    }
}
