/*
 * Robolectric tests that drive MainActivity through the saved calls of the Recents tab and check
 * both the screen and the history database. Every test first calls recents(), which registers the
 * app, grants the first run, builds the activity, saves the given calls with staggered times and
 * switches to the Recents tab. row() and editRow() lay the list out so its view holders exist.
 * chooseInDialog() picks an item in the newest dialog, and saved() reads the stored names back so
 * deletions are checked in storage as well as on screen. After every test, StandInApp.server is
 * stopped.
 */
package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a user does with the saved calls in the Recents tab: search, call back, the row menu, edit
 * mode, and the transcript's actions; each from the start, registered with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RecentsActionsTest {

    private MainActivity ma;
    private MyApplication myApp;

    /**
     * Runs after every test, pass or fail, so StandInApp.server does not carry into the next test.
     */
    @After
    public void stopServer() {
        StandInApp.server.stop();
    }

    /**
     * Returns the fragment with this tag only while it is visible. It returns null when there is
     * no activity instance or when the fragment is added but hidden, so waitFor predicates treat a
     * hidden screen as gone.
     */
    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /** Start, registered, with the given calls saved, on the Recents tab. */
    private RecyclerView recents(String[][] calls) throws InterruptedException {
        // The order matters: registration and the first-run grant are set before the activity is
        // built, so it starts already past both.
        StandInApp.registered();
        StandInApp.firstRunGranted();
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        // The condition is never true, so this always waits the full 3000 ms to let startup work
        // finish before calls are saved.
        StandInApp.waitFor(() -> false, 3000);
        long now = System.currentTimeMillis();
        for (int i = 0; i < calls.length; i++) {
            // Call i starts (i+2) minutes ago and ends (i+1) minutes ago, so each lasts one minute
            // and array order is newest-first. For example, call 0 runs from 2 to 1 minutes ago
            // and call 1 from 3 to 2. Column 2 is the caption and column 3 is parsed as the keep
            // flag.
            RecentsTest.saveCall(ma, calls[i][0], calls[i][1], now - 60_000L * (i + 2), now - 60_000L * (i + 1),
                    ParameterID.MIPX_CALL_TYPE_IB, calls[i][2], Integer.parseInt(calls[i][3]));
        }
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
        // The Recents fragment's tag is its title string.
        assertTrue("recents tab", StandInApp.waitFor(() -> shown(ma.getString(R.string.title_recents)) != null, 3000));
        return myApp.recyclerView_recents;
    }

    /**
     * Measures and lays out the list at an exact 1080x4000 so the adapter binds rows. Without a
     * layout pass, findViewHolderForAdapterPosition has no holder to return.
     */
    private static RecentsRecyclerViewAdapter.ViewHolder2 row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (RecentsRecyclerViewAdapter.ViewHolder2) list.findViewHolderForAdapterPosition(i);
    }

    /**
     * Clicks item index of the list in the latest dialog. The tests use 0 as YES in confirm
     * dialogs, and 1 and 2 as block and add-contact in the row menu.
     */
    private static void chooseInDialog(int index) {
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        shadowOf(choices).performItemClick(index);
    }

    /**
     * Each entry holds name, number, caption and keep flag; both calls here are unkept.
     */
    private static final String[][] TWO = {
            {"Ada Lovelace", "5551234567", "Hello", "0"},
            {"Alan Turing", "5559876543", "Hi", "0"}};

    @Test
    public void searchNarrowsTheListToMatchingCalls() throws Exception {
        RecyclerView list = recents(TWO);
        assertEquals(2, list.getAdapter().getItemCount());
        SearchView search = ma.findViewById(R.id.search_view);
        // The lowercase query still matches the capitalised name, so matching ignores case.
        search.setQuery("turing", false);
        assertTrue("one match", StandInApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000));
        // The row's recents_phone_number shows the saved name.
        assertEquals("Alan Turing", row(list, 0).recents_phone_number.getText().toString());
        // A run of the number's digits also matches, so the search looks at numbers as well as
        // names.
        search.setQuery("98765", false);
        // The count was already 1, so there is nothing to wait for; a fixed 500 ms lets the new
        // filter settle before the checks.
        StandInApp.waitFor(() -> false, 500);
        assertEquals("Alan Turing", row(list, 0).recents_phone_number.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowPutsItsNumberOnTheKeypadWhichCallsIt() throws Exception {
        RecyclerView list = recents(TWO);
        // Row 1 is the older call, so this checks that the tapped row's own number is used, not
        // simply the first one.
        StandInApp.click(row(list, 1).mView);
        String keypad = ma.getString(R.string.title_keypad);
        assertTrue("keypad tab", StandInApp.waitFor(() -> shown(keypad) != null, 3000));
        TextView number = shown(keypad).getView().findViewById(R.id.textview_phone_number);
        // The expected text comes from Lf_PhoneFormat.number, so the test follows whatever format
        // the keypad shows.
        assertEquals(Lf_PhoneFormat.number("5559876543"), number.getText().toString());
        StandInApp.click(shown(keypad).getView().findViewById(R.id.ib_call));
        StandInApp.waitFor(() -> false, 1000);
        // docUserNumber holds the plain digits, not the formatted text on the keypad.
        assertEquals("the number called", "5559876543", myApp.docUserNumber);
    }

    @Test
    public void theRowMenuBlocksTheNumberOnTheServerOrAddsItAsAContact() throws Exception {
        RecyclerView list = recents(TWO);
        StandInApp.longClick(row(list, 0).mView);
        chooseInDialog(1);
        // Item 1 of the row menu blocks the number. The wait is up to 5000 ms because the request
        // goes to StandInApp.server off the main flow.
        assertTrue("blocked on the server", StandInApp.waitFor(() -> StandInApp.server.blocked.contains("5551234567"), 5000));

        StandInApp.longClick(row(list, 1).mView);
        chooseInDialog(2);
        StandInApp.waitFor(() -> false, 300);
        // Item 2 starts an ACTION_INSERT activity carrying the row's number in the "phone" extra.
        Intent add = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5559876543", add.getStringExtra("phone"));
    }

    /** The saved calls' names, newest first, as the history database holds them. */
    private List<String> saved() {
        // Reads the database directly rather than the adapter, so the tests see what was really
        // deleted.
        List<String> names = new ArrayList<>();
        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        // Sorted by h_callStartTime DESC, which matches the newest-first order recents() saves in.
        Cursor c = db.selectTable(new String[]{"h_callPhoneName"}, null, null, null, null, "h_callStartTime DESC");
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        db.close();
        return names;
    }

    /**
     * The second call has keep flag 1. In edit mode, toolbar_btn4 opens editing, toolbar_btn1
     * selects all and toolbar_btn2 is trash.
     */
    @Test
    public void editModeDeletesTheSelectedCallsButNotTheKeptOne() throws Exception {
        RecyclerView list = recents(new String[][]{
                {"Ada Lovelace", "5551234567", "Hello", "0"},
                {"Kept", "5550000001", "Keep me", "1"},
                {"Alan Turing", "5559876543", "Hi", "0"},
                {"Grace Hopper", "5557770303", "Hey", "0"}});
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        String edit = ma.getString(R.string.title_recents_edit);
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        RecyclerView editList = myApp.recyclerView_recentsEdit;

        // One row checked, trash, YES: that call is gone.
        editRow(editList, 0).recents_edit_checkbox.setChecked(true);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        chooseInDialog(0);
        StandInApp.waitFor(() -> false, 300);
        // Row 0 is the newest call, so only it is gone and the rest stay in start-time order.
        assertEquals(Arrays.asList("Kept", "Alan Turing", "Grace Hopper"), saved());

        // Select all, trash, YES: all but the kept call are gone, and it stays on screen.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        chooseInDialog(0);
        StandInApp.waitFor(() -> false, 300);
        // Select-all and delete remove the three unkept calls but leave the kept one, both in
        // storage and in the edit list.
        assertEquals(Arrays.asList("Kept"), saved());
        assertEquals(1, editList.getAdapter().getItemCount());
        assertEquals("Kept", editRow(editList, 0).recents_edit_phone_number.getText().toString());
    }

    @Test
    public void theTabsShowOnRecentsAfterEditingIt() throws Exception {
        // Called before recents(), which adds its own registration and first-run grant on top.
        StandInApp.pastFirstRun();
        recents(new String[][]{TWO[0], TWO[1], {"Grace Hopper", "5557770303", "Hey", "0"}});
        // A number on the keypad (as a call leaves it), then Recents: a call kept from its transcript.
        StandInApp.click(ma.findViewById(R.id.navigation_keypad));
        String keypad = ma.getString(R.string.title_keypad), recents = ma.getString(R.string.title_recents);
        assertTrue("keypad tab", StandInApp.waitFor(() -> shown(keypad) != null, 3000));
        StandInApp.click(shown(keypad).getView().findViewById(R.id.ib_num_5));
        StandInApp.click(ma.findViewById(R.id.navigation_recents));
        assertTrue("recents tab", StandInApp.waitFor(() -> shown(recents) != null, 3000));
        // Row 0 is the newest call; tapping its caption area opens its transcript.
        StandInApp.click(row(myApp.recyclerView_recents, 0).linearlayout_recents_caption_view);
        String transcript = ma.getString(R.string.title_caption_view);
        assertTrue("transcript", StandInApp.waitFor(() -> shown(transcript) != null, 2000));
        // Marking this call kept means the select-all delete below leaves one row.
        StandInApp.click(shown(transcript).getView().findViewById(R.id.linear_button_3)); // Keep
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1)); // Back
        assertTrue("back to the list", StandInApp.waitFor(() -> shown(transcript) == null, 2000));

        // Edit: select all, trash, YES (the kept call stays), Done.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(ma.getString(R.string.title_recents_edit)) != null, 2000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        chooseInDialog(0);
        // toolbar_btn4 here is Done, leaving edit mode. The assertion requires both the Recents
        // screen and the bottom tabs to be visible.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        assertTrue("Recents with its tabs", StandInApp.waitFor(() -> shown(recents) != null && ma.findViewById(R.id.nav_view).isShown(), 2000));
    }

    @Test
    public void backFromEditLeavesRecentsAsDoneDoes() throws Exception {
        RecyclerView list = recents(TWO);
        String edit = ma.getString(R.string.title_recents_edit);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        // One call ticked, trash, YES; the other searched for and ticked; then the phone's Back key.
        StandInApp.click(editRow(myApp.recyclerView_recentsEdit, 0).recents_edit_checkbox);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2));
        chooseInDialog(0);
        StandInApp.waitFor(() -> false, 300);
        SearchView search = shown(edit).getView().findViewById(R.id.search_view);
        search.requestFocus();
        // After the delete only the second call remains, and this query matches its number.
        search.setQuery("987", false);
        StandInApp.click(editRow(myApp.recyclerView_recentsEdit, 0).recents_edit_checkbox);
        // The system Back key, not Done, leaves edit mode; the checks below expect the same screen
        // state Done would give.
        ma.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("back to the list", StandInApp.waitFor(() -> shown(edit) == null, 2000));
        assertTrue("the tabs", ma.findViewById(R.id.nav_view).isShown());
        assertEquals(ma.getString(R.string.title_recents), ((TextView) ma.findViewById(R.id.toolbar_title1)).getText().toString());
        assertEquals("Alan Turing", row(list, 0).recents_phone_number.getText().toString());
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        assertTrue("edit screen again", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        // The tick made before Back must not survive into a new edit session.
        assertFalse("no row ticked", editRow(myApp.recyclerView_recentsEdit, 0).recents_edit_checkbox.isChecked());
    }

    /**
     * The same layout pass as row(), cast to the edit list's holder type.
     */
    private static RecentsEditRecyclerViewAdapter.ViewHolder2 editRow(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (RecentsEditRecyclerViewAdapter.ViewHolder2) list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void swipingASearchedCallDeletesThatCall() throws Exception {
        RecyclerView list = recents(TWO);
        SearchView search = ma.findViewById(R.id.search_view);
        search.setQuery("turing", false);
        assertTrue("one match", StandInApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000));
        StandInApp.waitFor(() -> false, 300);
        // Swipes the first (and only, after the search) row by 280, which reveals its Delete
        // button.
        VoiceMailTest.swipeFirstRow(list, 280);
        // Vertical middle of the first row, so the touches below land inside it.
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        // width-40 is near the right edge, where the revealed Delete button sits.
        VoiceMailTest.touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 40, y); // the Delete button
        VoiceMailTest.touch(list, MotionEvent.ACTION_UP, list.getWidth() - 40, y);
        StandInApp.waitFor(() -> false, 300);
        // Only the searched call is deleted, even though the filter moved it to position 0.
        assertEquals(Arrays.asList("Ada Lovelace"), saved());
    }

    @Test
    public void swipingASearchedCallInEditModeDeletesThatCall() throws Exception {
        recents(TWO);
        String edit = ma.getString(R.string.title_recents_edit);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        assertTrue("edit screen", StandInApp.waitFor(() -> shown(edit) != null, 2000));
        RecyclerView editList = myApp.recyclerView_recentsEdit;
        SearchView search = shown(edit).getView().findViewById(R.id.search_view);
        search.setQuery("turing", false);
        assertTrue("one match", StandInApp.waitFor(() -> editList.getAdapter().getItemCount() == 1, 3000));
        StandInApp.waitFor(() -> false, 300);
        // In edit mode, the swipe alone deletes the call with no button press; the 1000 ms wait
        // covers the deletion.
        VoiceMailTest.swipeFirstRow(editList, 280);
        StandInApp.waitFor(() -> false, 1000);
        assertEquals(Arrays.asList("Ada Lovelace"), saved());
    }

    @Test
    public void aTranscriptIsKeptEmailedCopiedAndDeleted() throws Exception {
        RecyclerView list = recents(TWO);
        StandInApp.click(row(list, 0).linearlayout_recents_caption_view);
        String tag = ma.getString(R.string.title_caption_view);
        assertTrue("transcript", StandInApp.waitFor(() -> shown(tag) != null, 2000));
        View transcript = shown(tag).getView();

        // Keep: the call is kept in the database and can't be thrown away from here.
        StandInApp.click(transcript.findViewById(R.id.linear_button_3));
        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        // Reads the keep flag for the opened call straight from the table.
        Cursor c = db.selectTable(new String[]{"h_keep_flag"}, "h_callPhoneName = ?", new String[]{"Ada Lovelace"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();
        // While the call is kept, the delete button does not respond.
        assertFalse(transcript.findViewById(R.id.linear_button_4).isClickable());

        // Email, YES: a mail with the transcript goes to the user's address.
        ma.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("PREF_CaptionUserEmail", "me@example.com").commit();
        StandInApp.click(transcript.findViewById(R.id.linear_button_2));
        chooseInDialog(0);
        // The mail is wrapped in a chooser started for a result; the inner ACTION_SEND intent
        // carries the caption as text and the preference value as the first address.
        Intent chooser = shadowOf(ma).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A long press on the caller copies the number.
        StandInApp.longClick(transcript.findViewById(R.id.constraint100));
        ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5551234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Unkept, trash, YES: the call is deleted and the list shows the other one.
        StandInApp.click(transcript.findViewById(R.id.linear_button_3));
        StandInApp.click(transcript.findViewById(R.id.linear_button_4));
        chooseInDialog(0);
        // After the delete, the transcript closes and the list and the database both hold only the
        // other call.
        assertTrue("back to the list", StandInApp.waitFor(() -> shown(tag) == null, 2000));
        assertEquals(Arrays.asList("Alan Turing"), saved());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alan Turing", row(list, 0).recents_phone_number.getText().toString());
    }

    /** Settings, Call History: its list. */
    private RecyclerView historySettings() throws InterruptedException {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        // Fixed wait for the settings screen to appear before its row is clicked.
        StandInApp.waitFor(() -> false, 500);
        // Row 6 of the settings list opens Call History, whose list the app exposes as
        // recyclerView_settingsCallHistory.
        SettingsServiceTest.clickRow(myApp.recyclerView_settings, 6);
        return myApp.recyclerView_settingsCallHistory;
    }

    /** In the settings list, opens the row's choice screen and picks the choice's button. */
    private void choose(RecyclerView settings, int row, int title, int button) throws InterruptedException {
        // The choice screen is found by its title string, so title must be that screen's string
        // id. The button is picked and then button_done confirms it.
        SettingsServiceTest.clickRow(settings, row);
        View choices = SettingsServiceTest.shown(ma, title).getView();
        StandInApp.click(choices.findViewById(button));
        StandInApp.click(choices.findViewById(R.id.button_done));
        StandInApp.waitFor(() -> false, 500);
    }

    /** Back on the Recents tab, the list pulled down to refresh it: the number of rows shown. */
    private int shownInRecents() throws Exception {
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
        StandInApp.waitFor(() -> false, 1000);
        SwipeRefreshLayout pull = shown(ma.getString(R.string.title_recents)).getView().findViewById(R.id.swipeContainer);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, in place of a pull gesture. If the library renames that field,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        return myApp.recyclerView_recents.getAdapter().getItemCount();
    }

    @Test
    public void theDisplayCountAndPeriodChosenInTheSettingsLimitTheList() throws Exception {
        recents(new String[0][]);
        long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
        // 301 unkept outbound calls, one second apart within the last few minutes, and then one
        // call from 21 days ago.
        for (int i = 0; i < 301; i++) {
            RecentsTest.saveCall(ma, "Call " + i, "555000" + (1000 + i), now - 1000L * (i + 2), now - 1000L * (i + 1), ParameterID.MIPX_CALL_TYPE_OB, "", 0);
        }
        RecentsTest.saveCall(ma, "Three weeks ago", "5550000002", now - 21 * day, now - 21 * day + 60_000, ParameterID.MIPX_CALL_TYPE_IB, "", 0);

        RecyclerView settings = historySettings();
        choose(settings, 1, R.string.title_settings_call_history_display, R.id.button1); // 300
        // With a limit of 300, only 300 of the 302 calls show.
        assertEquals(300, shownInRecents());

        settings = historySettings();
        choose(settings, 1, R.string.title_settings_call_history_display, R.id.button2); // 1000
        choose(settings, 2, R.string.title_settings_call_history_period, R.id.button1); // 2 weeks
        // A limit of 1000 no longer cuts anything, but the two-week period drops the 21-day-old
        // call, leaving the 301 recent ones.
        assertEquals(301, shownInRecents());
    }

    @Test
    public void aBackedUpHistoryComesBackOnRestore() throws Exception {
        recents(TWO);
        RecyclerView settings = historySettings();
        // Row 3 of Call History backs up the database to a file under the app's external files
        // directory.
        SettingsServiceTest.clickRow(settings, 3); // Backup
        assertTrue(new File(ma.getExternalFilesDir(null), "SelvaLor+/Backup/" + DBAdapter.DATABASE_BACKUP_NAME).length() > 0);

        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        // recentsListItemsArrayList is newest-first, so this removes the newest call by its
        // h_index id, leaving one row.
        db.deleteTableNoKeepFlag("h_index", myApp.recentsListItemsArrayList.get(0).getId());
        db.close();
        assertEquals(1, shownInRecents());

        settings = historySettings();
        SettingsServiceTest.clickRow(settings, 4); // Restore
        // Row 4 restores from the backup, and both calls come back in their original order.
        assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), saved());
        assertEquals(2, shownInRecents());
    }
}
