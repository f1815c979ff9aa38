/*
 * Robolectric tests that start the app from MainActivity against StandInApp.server, whose blocked
 * set and registered flag the tests set and read. Each test starts through started(), which grants
 * first-run permissions, marks the account as registered both in the server and in preferences,
 * builds the activity and waits out the splash screen; @After then stops the server. The tests
 * drive the UI by tab, toolbar button and dialog row. They check results in three places: the
 * server's blocked set, the preference keys Speed_dial_hotkey_NN, and the row texts that rows()
 * reads from the visible list fragments.
 */
package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The block list kept by the server stand-in, and a speed dial entry picked from the contacts and
 * dialed by a long press on its keypad digit; each from the start, registered with the stand-in
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class BlockListSpeedDialTest {

    /** The phone's contacts: one contact with one number, found by its phone row or by number. */
    public static class Contacts extends ContentProvider {
        static final String NAME = "Grace Hopper", NUMBER = "5557770303";

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection gets the number column alone.
            if (projection == null) projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor c = new MatrixCursor(projection);
            // A phone_lookup by any number other than NUMBER finds nothing, so only that number
            // resolves to the contact; every other URI gets the single row.
            if (uri.getPath().contains("phone_lookup") && !NUMBER.equals(uri.getLastPathSegment())) return c;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                String col = projection[i];
                // Columns are filled by name: the number, any display_name column, the type as
                // mobile and _ID as 1. Every other column is null.
                row[i] = col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? NUMBER
                        : col.startsWith("display_name") ? NAME
                        : col.equals(ContactsContract.CommonDataKinds.Phone.TYPE) ? (Object) ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        : col.equals(ContactsContract.PhoneLookup._ID) ? (Object) 1 : null;
            }
            c.addRow(row);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void stopServer() {
        // Runs after every test, pass or fail, because the server is held in a static field across
        // tests.
        StandInApp.server.stop();
    }

    /**
     * Only a visible fragment counts, so a screen that was replaced but is still in the fragment
     * manager reads as not shown.
     */
    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** Start, registered with the stand-in as sign-in leaves it. */
    private static MainActivity started() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        StandInApp.firstRunGranted();
        StandInApp.server.registered = true;
        // Written with commit before the activity is built, so the values are stored when
        // MainActivity starts.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("APP_ACTION_REGISTER", true)
                .putString("CaptionUserNumber", StandInApp.PHONE)
                .putString("Original_PhoneNumber", StandInApp.PHONE)
                .commit();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that never holds makes waitFor a plain wait for the whole time; the tests
        // use this form to let delayed UI work run.
        StandInApp.waitFor(() -> false, 3000); // the splash screen and what it shows next
        return ma;
    }

    /** Started, on the keypad tab. */
    private static MainActivity onKeypad() throws InterruptedException {
        MainActivity ma = started();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_keypad);
        String keypad = ma.getString(R.string.title_keypad);
        assertTrue("keypad tab", StandInApp.waitFor(() -> shown(keypad) != null, 5000));
        return ma;
    }

    /** Settings tab, Dialer Settings, Block List. */
    static void openBlockList(MainActivity ma) throws InterruptedException {
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", StandInApp.waitFor(() -> shown(ma.getString(R.string.title_settings)) != null, 3000));
        SettingsServiceTest.clickRow(myApp.recyclerView_settings, 5); // Dialer Settings
        // The dialer settings list is reachable through MyApplication only once its screen is
        // built, so the second row click waits for it.
        assertTrue("dialer settings", StandInApp.waitFor(() -> myApp.recyclerView_settingsDialerSettings != null, 2000));
        SettingsServiceTest.clickRow(myApp.recyclerView_settingsDialerSettings, 5); // Block List
    }

    /** The texts of the list's rows as shown, joined. */
    static String rows(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.list);
        // The list is measured and laid out by hand at 1080 by 4000 pixels so that its rows are
        // bound to views and their texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) StartApp.texts(list.getChildAt(i), sb);
        return sb.toString();
    }

    private static void chooseInDialog(int index) {
        // The latest dialog is the choice list that the preceding click opened; index counts from
        // its first item.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        shadowOf(choices).performItemClick(index);
    }

    @Test
    public void aNumberIsBlockedAndUnblockedOnTheServer() throws Exception {
        // Added before start, so the list the app fetches already holds one number.
        StandInApp.server.blocked.add("5551112222");
        MainActivity ma = started();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        // The block list as the dialer settings open it: it shows what the server holds.
        openBlockList(ma);
        String blockList = ma.getString(R.string.title_block_list);
        // Rows show numbers formatted by Lf_PhoneFormat.number, so the expected text goes through
        // the same function.
        assertTrue("server's list shown", StandInApp.waitFor(() -> shown(blockList) != null
                && rows(shown(blockList)).contains(Lf_PhoneFormat.number("5551112222")), 5000));

        // Edit, plus, Add: a typed number is blocked on the server and shown.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        String edit = ma.getString(R.string.title_block_list_edit);
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn3));
        StandInApp.waitFor(() -> false, 300);
        // Item 1 of the add menu is typing a number; item 0, used in the later tests, is picking
        // from contacts.
        chooseInDialog(1);
        assertTrue("number dialog", StandInApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edittext_phone_number) != null, 2000));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edittext_phone_number)).setText("(555) 333-4444");
        StandInApp.click(add.findViewById(R.id.button_add));
        // The number was typed with punctuation, but the server must receive the bare digits
        // 5553334444.
        assertTrue("blocked on the server", StandInApp.waitFor(() -> StandInApp.server.blocked.contains("5553334444"), 5000));
        assertTrue("shown in the edit list", rows(shown(edit)).contains(Lf_PhoneFormat.number("5553334444")));

        // Both checked, trash, YES: unblocked on the server and gone from both lists.
        for (BlockListListItems item : myApp.blockListListItemsArrayList) item.setIsSelectedFlag(1);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        StandInApp.waitFor(() -> false, 300);
        // Item 0 of the confirmation dialog is YES.
        chooseInDialog(0);
        assertTrue("unblocked on the server", StandInApp.waitFor(() -> StandInApp.server.blocked.isEmpty(), 5000));
        assertTrue("gone from the list", StandInApp.waitFor(() -> myApp.blockListListItemsArrayList.isEmpty(), 3000));
        StandInApp.waitFor(() -> false, 2500); // the edit screen closes itself once the list is empty
        // No row may contain 555 at all, so neither number is left on the block list screen.
        assertFalse(rows(shown(blockList)).contains("555"));
    }

    @Test
    public void aSpeedDialEntryIsDialedFromItsKeypadDigit() throws Exception {
        // Registered under the contacts authority, so the app's contact queries and the picked URI
        // are answered by Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity ma = onKeypad();
        Fragment keypad = shown(ma.getString(R.string.title_keypad));

        // A long press on a digit without an entry opens the speed dial list.
        StandInApp.longClick(keypad.getView().findViewById(R.id.ib_num_3));
        String speedDial = ma.getString(R.string.title_speed_dial_list);
        assertTrue("speed dial list", StandInApp.waitFor(() -> shown(speedDial) != null, 2000));

        // Slot 3, From Contacts, the contact picked: slot 3 holds the contact's number.
        RecyclerView list = shown(speedDial).getView().findViewById(R.id.list);
        // rows() is called here only for its layout pass, so the view holder at position 3 exists
        // before the click.
        rows(shown(speedDial));
        StandInApp.click(list.findViewHolderForAdapterPosition(3).itemView);
        StandInApp.waitFor(() -> false, 300);
        chooseInDialog(0);
        StandInApp.waitFor(() -> false, 300);
        // The contact picker is not run: Robolectric records the started intent, and the test
        // answers it with a result pointing at phone row 1 of Contacts.
        Intent pick = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertTrue("entry shown", StandInApp.waitFor(() -> rows(shown(speedDial)).contains(Contacts.NAME), 2000));

        // Back to the keypad; a long press on 3 puts the entry up and calls it.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1));
        String keypadTag = ma.getString(R.string.title_keypad);
        assertTrue("keypad", StandInApp.waitFor(() -> shown(keypadTag) != null && shown(speedDial) == null, 2000));
        // The long press now finds an entry, so it fills the number field and places the call
        // instead of opening the list.
        StandInApp.longClick(shown(keypadTag).getView().findViewById(R.id.ib_num_3));
        TextView number = shown(keypadTag).getView().findViewById(R.id.textview_phone_number);
        assertEquals(Lf_PhoneFormat.number(Contacts.NUMBER), number.getText().toString());
        // docUserNumber holds the unformatted number of the call that was placed.
        assertEquals("the number called", Contacts.NUMBER, ((MyApplication) ma.getApplicationContext()).docUserNumber);
    }

    @Test
    public void aContactIsBlockedAndUnblockedByTrashAndBySwipe() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        StandInApp.server.blocked.add("5551112222");
        MainActivity ma = started();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        openBlockList(ma);
        String blockList = ma.getString(R.string.title_block_list);
        assertTrue(StandInApp.waitFor(() -> shown(blockList) != null && rows(shown(blockList)).contains(Lf_PhoneFormat.number("5551112222")), 5000));

        // Edit, plus, From Contacts, the contact picked: its number is blocked on the server.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        String edit = ma.getString(R.string.title_block_list_edit);
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn3));
        StandInApp.waitFor(() -> false, 300);
        chooseInDialog(0);
        StandInApp.waitFor(() -> false, 300);
        Intent pick = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertTrue("blocked on the server", StandInApp.waitFor(() -> StandInApp.server.blocked.contains(Contacts.NUMBER), 5000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4)); // Done
        assertTrue("both listed", StandInApp.waitFor(() -> shown(blockList) != null && shown(edit) == null
                && rows(shown(blockList)).contains(Lf_PhoneFormat.number(Contacts.NUMBER)), 3000));

        // The row's trash, then a swipe on the other row: each unblocked on the server and gone.
        RecyclerView list = shown(blockList).getView().findViewById(R.id.list);
        // The list order is not assumed: the index of the 2222 row is found first, so the trash
        // click hits that number.
        int first = myApp.blockListListItemsArrayList.get(0).getStrPhoneNumber().contains("2222") ? 0 : 1;
        StandInApp.click(list.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.block_list_trash_linearLayoutCompat));
        assertTrue("trash unblocks", StandInApp.waitFor(() -> !StandInApp.server.blocked.contains("5551112222"), 5000));
        assertFalse(rows(shown(blockList)).contains(Lf_PhoneFormat.number("5551112222")));
        // swipeController is private in BlockListFragment, so it is fetched by reflection and
        // onSwiped is called directly, as a left swipe would.
        java.lang.reflect.Field swipe = BlockListFragment.class.getDeclaredField("swipeController");
        swipe.setAccessible(true);
        ((BlockListSwipeController) swipe.get(shown(blockList))).onSwiped(list.findViewHolderForAdapterPosition(0),
                androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        assertTrue("swipe unblocks", StandInApp.waitFor(() -> StandInApp.server.blocked.isEmpty(), 5000));
        // Once the server is empty, the app's own list must already be empty too.
        assertTrue(myApp.blockListListItemsArrayList.isEmpty());
    }

    @Test
    public void speedDialEntriesAreMadeReorderedAndClearedInEditMode() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Slot 5 is filled beforehand so the move later has two entries to swap.
        prefs.edit().putString("Speed_dial_hotkey_05", "5550002222").putString("Speed_dial_hotkey_05_name", "Bob Stone").commit();
        MainActivity ma = onKeypad();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        StandInApp.longClick(shown(ma.getString(R.string.title_keypad)).getView().findViewById(R.id.ib_num_3));
        String speedDial = ma.getString(R.string.title_speed_dial_list);
        assertTrue("speed dial list", StandInApp.waitFor(() -> shown(speedDial) != null, 2000));

        // Slot 4, Make New Contact, saved in the contacts app: slot 4 holds the new contact.
        rows(shown(speedDial));
        StandInApp.click(((RecyclerView) shown(speedDial).getView().findViewById(R.id.list)).findViewHolderForAdapterPosition(4).itemView);
        StandInApp.waitFor(() -> false, 300);
        // Item 1 is Make New Contact, which starts the contacts insert screen; the result points
        // at raw contact 1, which Contacts answers.
        chooseInDialog(1);
        StandInApp.waitFor(() -> false, 300);
        Intent insert = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        shadowOf(ma).receiveResult(insert, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, "1")));
        assertTrue("entry shown", StandInApp.waitFor(() -> rows(shown(speedDial)).contains(Contacts.NAME), 2000));
        // The saved contact's number is stored under the zero-padded key of its slot, 04.
        assertEquals(Contacts.NUMBER, prefs.getString("Speed_dial_hotkey_04", ""));

        // Edit mode: slot 4 dragged onto slot 5 swaps the two entries.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        String editMode = ma.getString(R.string.title_speed_dial_list_edit_mode);
        assertTrue("edit mode", StandInApp.waitFor(() -> shown(editMode) != null, 2000));
        RecyclerView editList = shown(editMode).getView().findViewById(R.id.list);
        rows(shown(editMode));
        // onMove is called directly on a new callback over the shared adapter, in place of a drag.
        // Adapter positions 3 and 4 of the edit-mode list hold slots 4 and 5, as the preference
        // checks after the move show.
        new SpeedDialListEditModeSimpleItemTouchHelperCallback(myApp.adapter_speedDialListEditMode)
                .onMove(editList, editList.findViewHolderForAdapterPosition(3), editList.findViewHolderForAdapterPosition(4));
        assertEquals("5550002222", prefs.getString("Speed_dial_hotkey_04", ""));
        assertEquals(Contacts.NUMBER, prefs.getString("Speed_dial_hotkey_05", ""));

        // Slot 5 checked, trash, YES: cleared; slot 4 stays.
        myApp.speedDialListListItemsArrayList.get(5).setIsSelectedFlag(1);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        StandInApp.waitFor(() -> false, 300);
        chooseInDialog(0);
        // The default "x" makes a missing key fail; only a key stored as empty passes.
        assertTrue("cleared", StandInApp.waitFor(() -> prefs.getString("Speed_dial_hotkey_05", "x").isEmpty(), 2000));
        assertEquals("5550002222", prefs.getString("Speed_dial_hotkey_04", ""));
        // The cleared slot stays in the list with an empty number; it is not removed.
        assertEquals("", myApp.speedDialListListItemsArrayList.get(5).getStrPhoneNumber());
    }

    /** One number blocked; in the editor it is checked, trash, YES: gone on the server and from the list. */
    private static MainActivity lastNumberDeletedInTheEditor() throws Exception {
        StandInApp.server.blocked.add("5551112222");
        MainActivity ma = started();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        openBlockList(ma);
        String blockList = ma.getString(R.string.title_block_list);
        assertTrue(StandInApp.waitFor(() -> shown(blockList) != null
                && rows(shown(blockList)).contains(Lf_PhoneFormat.number("5551112222")), 5000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        String edit = ma.getString(R.string.title_block_list_edit);
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        myApp.blockListListItemsArrayList.get(0).setIsSelectedFlag(1);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        StandInApp.waitFor(() -> false, 300);
        chooseInDialog(0);
        // The wait is capped at 1500 ms so that callers can act before the editor closes itself.
        assertTrue("unblocked", StandInApp.waitFor(() -> StandInApp.server.blocked.isEmpty()
                && myApp.blockListListItemsArrayList.isEmpty(), 1500));
        return ma;
    }

    @Test
    public void theEditorLeftByDoneRightAfterItsLastNumberIsDeletedStaysClosed() throws Exception {
        MainActivity ma = lastNumberDeletedInTheEditor();
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4)); // Done, before the editor would close itself
        // Waits past the editor's own close, so any pending close has run before the screens are
        // checked.
        StandInApp.waitFor(() -> false, 2500);
        assertTrue(shown(ma.getString(R.string.title_block_list)) != null);
        assertTrue(shown(ma.getString(R.string.title_block_list_edit)) == null);
    }

    @Test
    public void theEditorLeftByBackRightAfterItsLastNumberIsDeleted() throws Exception {
        MainActivity ma = lastNumberDeletedInTheEditor();
        // Back goes through the activity's dispatcher, as the system back key would.
        ma.getOnBackPressedDispatcher().onBackPressed(); // before the editor would close itself
        StandInApp.waitFor(() -> false, 2500);
        assertTrue(shown(ma.getString(R.string.title_block_list)) != null);
        assertTrue(shown(ma.getString(R.string.title_block_list_edit)) == null);
    }

    @Test
    public void speedDialEntriesOfKeysOneAndTwoAreKeptWhenTheListOpens() throws Exception {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Keys 01 and 02 are stored before start; after the list opens they are checked both in
        // the shown rows and in the stored preferences.
        prefs.edit().putString("Speed_dial_hotkey_01", "5550002222").putString("Speed_dial_hotkey_01_name", "Bob Stone")
                .putString("Speed_dial_hotkey_02", "5550003333").putString("Speed_dial_hotkey_02_name", "Ann Lee").commit();
        MainActivity ma = onKeypad();
        StandInApp.longClick(shown(ma.getString(R.string.title_keypad)).getView().findViewById(R.id.ib_num_3));
        String speedDial = ma.getString(R.string.title_speed_dial_list);
        assertTrue("speed dial list", StandInApp.waitFor(() -> shown(speedDial) != null, 2000));

        String shownRows = rows(shown(speedDial));
        assertTrue(shownRows, shownRows.contains("Bob Stone") && shownRows.contains("Ann Lee"));
        assertEquals("5550002222", prefs.getString("Speed_dial_hotkey_01", ""));
        assertEquals("5550003333", prefs.getString("Speed_dial_hotkey_02", ""));
    }
}
