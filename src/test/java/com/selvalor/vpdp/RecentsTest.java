/*
 * Robolectric tests, under the default application, for the call history kept in the recents
 * table. saveCall writes rows the same way the call screens do, and RecentsActionsTest reuses it.
 * Each test saves calls, then either opens the Recents tab or calls ma.reloadBackupSqlite() and
 * checks myApp.recentsListItemsArrayList. Those checks cover the row and transcript text, the keep
 * flag surviving deleteTable, the display-count limit and the time-period filter. idle() moves the
 * paused main looper forward so queued work runs.
 */
package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The call history: a saved call in the Recents tab and its transcript, and the rules that decide
 * which saved calls the list holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() {
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        // Lets the activity's startup tasks on the main looper run before a test saves or reads
        // calls.
        idle(2000);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks due in that time, without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Saves a call the way the call screens do, through DBAdapter into the call table. */
    private long saveCall(String name, String number, long start, long end, int type, String caption, int keep) {
        return saveCall(ma, name, number, start, end, type, caption, keep);
    }

    /**
     * Static so other test classes can save calls without an instance. Every column is filled,
     * with empty or zero values for the index and flag columns. The id returned by insertTable is
     * the h_index value that deleteTable takes.
     */
    static long saveCall(Context ma, String name, String number, long start, long end, int type, String caption, int keep) {
        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        ContentValues cv = new ContentValues();
        cv.put("h_callType", type);
        cv.put("h_callPhoneNumber", number);
        cv.put("h_callPhoneName", name);
        cv.put("h_callStartTime", start);
        cv.put("h_callEndTime", end);
        cv.put("h_caption", caption);
        cv.put("h_keep_flag", keep);
        cv.put("h_callIndex", "");
        cv.put("h_flag1", 0);
        cv.put("h_flag2", 0L);
        cv.put("h_flag3", "");
        long id = db.insertTable(cv);
        db.close();
        return id;
    }

    private void prefs(String key, String value) {
        ma.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void savedCallShowsInRecentsAndOpensItsTranscript() {
        long now = System.currentTimeMillis();
        // The call started 65 s ago and ended 5 s ago, so it lasts 60 s and is shown as "1:00"
        // with a time starting with the date_today text.
        saveCall("Ada Lovelace", "5551234567", now - 65_000, now - 5_000, ParameterID.MIPX_CALL_TYPE_IB, "Hello, this is Ada.", 0);

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_recents);
        idle(1000);

        RecyclerView list = myApp.recyclerView_recents;
        // Measures with unspecified specs and then lays the list out so the first row is bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecentsRecyclerViewAdapter.ViewHolder2 row = (RecentsRecyclerViewAdapter.ViewHolder2) list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        assertEquals("Ada Lovelace", row.recents_phone_number.getText().toString());
        assertTrue(row.recents_call_time.getText().toString().startsWith(ma.getString(R.string.date_today)));
        assertEquals("1:00", row.recents_call_duration.getText().toString().trim());

        StandInApp.click(row.linearlayout_recents_caption_view);
        idle(1000);
        Fragment caption = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_caption_view));
        assertNotNull(caption);
        TextView transcript = caption.getView().findViewById(R.id.textviewCallCaption);
        assertEquals("Hello, this is Ada.", transcript.getText().toString());
    }

    @Test
    public void keptCallIsNotDeleted() {
        long now = System.currentTimeMillis();
        long kept = saveCall("Kept", "5550000001", now - 2_000, now - 1_000, ParameterID.MIPX_CALL_TYPE_OB, "a", 1);
        long plain = saveCall("Plain", "5550000002", now - 4_000, now - 3_000, ParameterID.MIPX_CALL_TYPE_OB, "b", 0);

        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        // deleteTable is called on both rows, but after the reload only the row with keep flag 1
        // is left.
        db.deleteTable("h_index", kept);
        db.deleteTable("h_index", plain);
        db.close();

        ma.reloadBackupSqlite();
        assertEquals(1, myApp.recentsListItemsArrayList.size());
        assertEquals("Kept", myApp.recentsListItemsArrayList.get(0).getPhoneName());
    }

    @Test
    public void displayCountLimitsTheUnkeptCalls() {
        prefs("history_list_max_count", ma.getString(R.string.list_num_300));
        long now = System.currentTimeMillis();
        // This call is 10 days old and kept, so it is older than every other call.
        saveCall("Old kept", "5550000000", now - 10 * DAY, now - 10 * DAY, ParameterID.MIPX_CALL_TYPE_OB, "", 1);
        for (int i = 0; i < 301; i++) {
            saveCall("Call " + i, "555000" + (1000 + i), now - 1000L * (i + 2), now - 1000L * (i + 1), ParameterID.MIPX_CALL_TYPE_OB, "", 0);
        }

        ma.reloadBackupSqlite();
        // With a limit of 300, the newest 300 unkept calls, Call 0 to Call 299, fill indexes 0 to
        // 299 and Call 300 is dropped. The kept call is still added at index 300, so the limit
        // counts only unkept calls.
        assertEquals(301, myApp.recentsListItemsArrayList.size());
        assertEquals("Call 0", myApp.recentsListItemsArrayList.get(0).getPhoneName());
        assertEquals("Call 299", myApp.recentsListItemsArrayList.get(299).getPhoneName());
        assertEquals("Old kept", myApp.recentsListItemsArrayList.get(300).getPhoneName());
    }

    @Test
    public void periodLeavesOutOlderUnkeptCalls() {
        // The period is stored as this text value.
        prefs("history_list_time_range", "Last 2 Weeks");
        long now = System.currentTimeMillis();
        saveCall("Yesterday", "5550000001", now - DAY, now - DAY + 60_000, ParameterID.MIPX_CALL_TYPE_IB, "", 0);
        saveCall("Three weeks ago", "5550000002", now - 21 * DAY, now - 21 * DAY + 60_000, ParameterID.MIPX_CALL_TYPE_IB, "", 0);
        saveCall("Kept from three weeks ago", "5550000003", now - 22 * DAY, now - 22 * DAY + 60_000, ParameterID.MIPX_CALL_TYPE_IB, "", 1);

        ma.reloadBackupSqlite();
        // Yesterday's call is inside two weeks and the 21-day-old unkept call is not. The
        // 22-day-old kept call stays despite its age, listed after the newer one.
        assertEquals(2, myApp.recentsListItemsArrayList.size());
        assertEquals("Yesterday", myApp.recentsListItemsArrayList.get(0).getPhoneName());
        assertEquals("Kept from three weeks ago", myApp.recentsListItemsArrayList.get(1).getPhoneName());
    }
}
