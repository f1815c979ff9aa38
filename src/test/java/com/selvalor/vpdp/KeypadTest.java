package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * The keypad from the start of a registered app: typed digits with the matching contact's name,
 * delete held down and paste by a long press, the feature codes the call button takes, and the
 * last call filled into an empty number; and the formatting rule of the number field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class KeypadTest {

    /**
     * NUMBER is the digits-only form of the phone row "555-010-0101" inserted in registered. Tests
     * compare against Lf_PhoneFormat.number(NUMBER), not a literal, so the expected text follows
     * the app's own formatting rule.
     */
    private static final String NAME = "Alice Zed", NUMBER = "5550100101";

    private View keypad;
    private TextView number, name;

    @Before
    public void registered() {
        StandInApp.registered();
        // Registers ContactsProviderStandIn under the contacts authority so the app's
        // ContentResolver lookups reach it. It has to come before the inserts below, which go
        // through the same resolver.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The id parsed from the returned URI ties the name row and the phone row to one raw
        // contact, through RAW_CONTACT_ID on each.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, NAME);
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
        // A fresh ContentValues for the phone row keeps the name row's DISPLAY_NAME from being
        // carried into it.
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555-010-0101");
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * The keypad, number and name fields are set only here. Every test must call start before
     * type, touchDelete or reading those fields, or they are still null.
     */
    private MainActivity start() throws Exception {
        MainActivity ma = StandInApp.startOnKeypad();
        // The keypad fragment is looked up by its title string, which serves as its tag.
        keypad = StandInApp.shown(ma.getString(R.string.title_keypad)).getView();
        number = keypad.findViewById(R.id.textview_phone_number);
        name = keypad.findViewById(R.id.textview_phone_name);
        return ma;
    }

    /** Presses the keys for the characters of keys: digits, '*' and '#'. */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // '*' and '#' map to fixed ids. A digit is looked up by resource name, so '7' becomes
            // ib_num_7. Any other character finds no identifier, so only digits, '*' and '#' are
            // valid input.
            int id = c == '*' ? R.id.ib_num_star : c == '#' ? R.id.ib_num_pound
                    : keypad.getResources().getIdentifier("ib_num_" + c, "id", keypad.getContext().getPackageName());
            StandInApp.click(keypad.findViewById(id));
        }
    }

    private void touchDelete(int action) {
        // Builds a bare touch event at 0,0 with down time and event time both set to now. Only the
        // action differs between press and release, which lets a test keep delete held across
        // waits.
        long t = SystemClock.uptimeMillis();
        keypad.findViewById(R.id.ib_del).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
    }

    @Test
    public void typedDigitsShowTheMatchingContactsName() throws Exception {
        start();
        // Nine of the ten digits match no contact, so the name line stays empty. The tenth digit
        // completes NUMBER, and the field then shows the formatted number and the contact's name.
        type("555010010");
        assertEquals("", name.getText().toString());
        type("1");
        assertEquals(Lf_PhoneFormat.number(NUMBER), number.getText().toString());
        assertEquals(NAME, name.getText().toString());
    }

    @Test
    public void deleteRepeatsWhileHeldAndALongPressPastesIntoAnEmptyField() throws Exception {
        start();
        type(NUMBER);
        touchDelete(MotionEvent.ACTION_DOWN);
        // The press alone removes one digit at once, so ten typed digits leave the nine of
        // "555010010".
        assertEquals("one digit on the press", Lf_PhoneFormat.number("555010010"), number.getText().toString());
        assertEquals("", name.getText().toString());
        waitFor(() -> false, 500); // held: again after 400 ms, then every 50 ms
        touchDelete(MotionEvent.ACTION_UP);
        String left = number.getText().toString();
        // The length check is on the formatted text, so it counts separators as well as digits.
        // Only repeated deletes during the hold bring it below eight characters.
        assertTrue("repeated while held: " + left, left.length() < "555010010".length() - 1);
        waitFor(() -> false, 500);
        // Another 500 ms after release must leave the text as it was.
        assertEquals("stops on release", left, number.getText().toString());

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A dashed number is put on the clipboard. The long press that follows, made while digits
        // are still typed, must leave the field unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("number", "555-010-0101"));
        StandInApp.longClick(number);
        assertEquals("no paste over typed digits", left, number.getText().toString());
        touchDelete(MotionEvent.ACTION_DOWN);
        // Delete stays held until the field is empty, for up to 3 s, so the next long press meets
        // an empty field.
        waitFor(() -> number.getText().length() == 0, 3000);
        touchDelete(MotionEvent.ACTION_UP);
        StandInApp.longClick(number);
        waitFor(() -> number.getText().length() > 0, 1000);
        // The pasted dashed text ends up in the same formatted form as typed digits, and the
        // contact's name resolves as it does for typing.
        assertEquals(Lf_PhoneFormat.number(NUMBER), number.getText().toString());
        assertEquals(NAME, name.getText().toString());
    }

    @Test
    public void featureCodesAreTakenByTheCallButtonAndNotDialed() throws Exception {
        MainActivity ma = start();
        // The "preferences" file, where the feature codes store their settings.
        android.content.SharedPreferences prefs = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        type("*0000*");
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        // "*0000*" on the call button opens a dialog, and the field is cleared rather than dialed.
        assertTrue("code list shown", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", number.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // "*00051*" sets CCM_WITHOUT_WIFI to true and "*00052*" sets it back to false. Each code
        // empties the field.
        type("*00051*");
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        assertTrue(prefs.getBoolean("CCM_WITHOUT_WIFI", false));
        type("*00052*");
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        assertFalse(prefs.getBoolean("CCM_WITHOUT_WIFI", true));
        assertEquals("", number.getText().toString());

        // A code with one character more is a number to dial.
        type("*000511*");
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        // The flag is still false from "*00052*", so the longer code changed no setting.
        assertFalse(prefs.getBoolean("CCM_WITHOUT_WIFI", false));
        assertTrue("dialed", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2), 5000));
    }

    @Test
    public void theCallButtonOnAnEmptyNumberFillsTheLastNumberCalled() throws Exception {
        MainActivity ma = start();
        long now = System.currentTimeMillis();
        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        // Two outbound calls are written to recents. NUMBER started 60 s ago and ended 1 s ago.
        // The other started 600 s ago and ended 500 s ago. NUMBER is therefore the most recent
        // call.
        for (String n : new String[]{"2125550147", NUMBER}) {
            ContentValues cv = new ContentValues();
            cv.put("h_callType", ParameterID.MIPX_CALL_TYPE_OB);
            cv.put("h_callPhoneNumber", n);
            cv.put("h_callPhoneName", "");
            cv.put("h_callStartTime", now - (n.equals(NUMBER) ? 60_000 : 600_000));
            cv.put("h_callEndTime", now - (n.equals(NUMBER) ? 1_000 : 500_000));
            cv.put("h_caption", "");
            cv.put("h_flag3", "");
            db.insertTable(cv);
        }
        db.close();
        ma.reloadBackupSqlite(); // as after the calls

        // The field is still empty, so the call button fills it with the last number called
        // instead of dialing.
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        assertEquals(Lf_PhoneFormat.number(NUMBER), number.getText().toString());
        assertEquals(NAME, name.getText().toString());
        // A full second passes so that a dial, had one started, would have reached the server
        // before the check.
        waitFor(() -> false, 1000);
        assertFalse("filled, not dialed", StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2));
    }

    @Test
    public void nineOneOneWithLocationOffAsksForLocationAndStillDials() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("SELVALOR_TEST_CALL", "NO").commit(); // the first run's test call offered
        MainActivity ma = start();
        // Location is turned off through the LocationManager shadow before 911 is typed.
        shadowOf((LocationManager) ma.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        type("911");
        StandInApp.click(keypad.findViewById(R.id.ib_call));
        // The latest dialog right after the call click is the location prompt. It is kept so its
        // button can be pressed after the call is up.
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("location prompt", prompt != null && prompt.isShowing());
        assertTrue("dialed", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2), 5000));
        // The calling dialog over the prompt goes once the call is up.
        assertTrue(waitFor(() -> StandInApp.shown(ma.getString(R.string.title_live_caption_view)) != null, 10000));
        StandInApp.click(((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE)); // Enable
        waitFor(() -> false, 200);
        // Enable on the prompt starts the system location settings screen, read back as the
        // application's next started activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void theStatusLineFollowsTheSipRegistration() throws Exception {
        StandInApp.pastFirstRun();
        MainActivity ma = start();
        String online = ma.getString(R.string.label_online);
        TextView status = keypad.findViewById(R.id.textview_server_status);
        // The status line is polled for up to 3 s until it shows the online label.
        assertTrue("registered", waitFor(() -> online.contentEquals(status.getText()), 3000));

        // Back from another tab, the new keypad shows the registration as it stands.
        StandInApp.click(ma.findViewById(R.id.navigation_recents));
        assertTrue(waitFor(() -> StandInApp.shown(ma.getString(R.string.title_recents)) != null, 3000));
        StandInApp.click(ma.findViewById(R.id.navigation_keypad));
        assertTrue(waitFor(() -> StandInApp.shown(ma.getString(R.string.title_keypad)) != null, 3000));
        // The keypad fragment is new after the tab switch, so its status view is looked up again.
        // The earlier status view belongs to the replaced fragment.
        TextView shownStatus = StandInApp.shown(ma.getString(R.string.title_keypad)).getView().findViewById(R.id.textview_server_status);
        assertEquals(online, shownStatus.getText().toString());

        // The SIP service ends: the account unregisters.
        com.selvalor.vpdp.linphone.LinphoneService.instance().onDestroy();
        assertTrue("not registered", waitFor(() -> ma.getString(R.string.label_offline).contentEquals(shownStatus.getText()), 3000));
    }

    @Test
    public void numbersAreFormattedByTheirShape() {
        // The expected strings are for Locale.US. The finally block restores the previous default
        // so other tests keep theirs.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // "5551" gets a dash but "9999" does not, so the digit count alone does not decide the
            // shape. The space and dash separators in the input are dropped and replaced by the
            // rule's own.
            assertEquals("555-1", Lf_PhoneFormat.number("5551"));
            assertEquals("9999", Lf_PhoneFormat.number("9999"));
            assertEquals("555-1234", Lf_PhoneFormat.number("555 1234"));
            assertEquals("(555) 123-45", Lf_PhoneFormat.number("55512345"));
            assertEquals("(555) 123-4567", Lf_PhoneFormat.number("555-123-4567"));
            // A leading 1, or +1, is kept in front of the bracketed area code.
            assertEquals("1 (555) 123-4567", Lf_PhoneFormat.number("15551234567"));
            assertEquals("+1 (555) 123-4567", Lf_PhoneFormat.number("+15551234567"));
            // Feature codes, numbers containing a comma, and null pass through unchanged; null
            // gives the empty string.
            assertEquals("*0000*", Lf_PhoneFormat.number("*0000*"));
            assertEquals("5551234567,12", Lf_PhoneFormat.number("5551234567,12"));
            assertEquals("", Lf_PhoneFormat.number(null));
        } finally {
            Locale.setDefault(before);
        }
    }
}
