/*
 * Robolectric tests of the settings tab with StandInApp as the application. Each one registers,
 * builds MainActivity and opens Settings. The first turns on the dyslexic font in the
 * caption-screen settings, saves a call, opens its transcript from Recents and checks the
 * transcript's typeface. The second backs up preferences to a file through a create-document
 * result, changes them, restores them through an open-document result, and checks that the saved
 * values return.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Settings tab, appearance and feedback: a caption-screen font chosen in the settings
 * is the font of a saved call's transcript; the settings backed up to a file come back on restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsAppearanceTest {

    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() throws Exception {
        // Registration is done before the activity is built, so it starts registered.
        new SettingsServiceTest().registered();
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        // The condition is never true, so this always waits the full 2000 ms for startup to
        // finish.
        waitFor(() -> false, 2000);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
    }


    private SharedPreferences prefs() {
        return ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void dyslexicFontChosenForTheCaptionScreenIsTheTranscriptsFont() throws Exception {
        clickRow(myApp.recyclerView_settings, 3); // Appearance
        // Row 3 of the settings list opens Appearance; its own list is the RecyclerView with id
        // list inside that fragment.
        RecyclerView appearance = (RecyclerView) shown(ma, R.string.title_settings_appearance).getView().findViewById(R.id.list);
        clickRow(appearance, 2); // Caption Screen
        Fragment captionScreen = shown(ma, R.string.title_settings_appearance_caption_screen);
        assertNotNull(captionScreen);
        ((SwitchCompat) captionScreen.getView().findViewById(R.id.switchDyslexicFont)).setChecked(true);
        // Turning the switch on writes PREF_USE_DYSLEXIC_FONT right away, with no Done step.
        assertTrue(prefs().getBoolean("PREF_USE_DYSLEXIC_FONT", false));

        long now = System.currentTimeMillis();
        DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
        db.open();
        ContentValues cv = new ContentValues();
        cv.put("h_callType", ParameterID.MIPX_CALL_TYPE_IB);
        cv.put("h_callPhoneNumber", "5551234567");
        cv.put("h_callPhoneName", "Ada Lovelace");
        cv.put("h_callStartTime", now - 65_000);
        cv.put("h_callEndTime", now - 5_000);
        cv.put("h_caption", "Hello, this is Ada.");
        cv.put("h_keep_flag", 0);
        // Only these columns are set; the row's other columns are left out of the insert.
        db.insertTable(cv);
        db.close();

        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
        waitFor(() -> myApp.recentsFragment != null, 2000);
        // Refreshing makes the list read the row inserted above rather than whatever it loaded
        // before.
        myApp.recentsFragment.refreshDataset();
        waitFor(() -> false, 1000);
        RecyclerView recents = myApp.recyclerView_recents;
        recents.measure(0, 0);
        // The layout pass binds row 0 so its holder can be fetched.
        recents.layout(0, 0, 1080, 1920);
        RecentsRecyclerViewAdapter.ViewHolder2 row = (RecentsRecyclerViewAdapter.ViewHolder2) recents.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        StandInApp.click(row.linearlayout_recents_caption_view);
        waitFor(() -> false, 1000);

        TextView transcript = shown(ma, R.string.title_caption_view).getView().findViewById(R.id.textviewCallCaption);
        assertEquals("Hello, this is Ada.", transcript.getText().toString());
        // assertSame relies on ResourcesCompat handing back the same cached Typeface for the same
        // font resource.
        assertSame(ResourcesCompat.getFont(ma, R.font.opendyslexic_regular), transcript.getTypeface());
    }

    @Test
    public void settingsBackedUpToAFileComeBackOnRestore() throws Exception {
        ma.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // the rows of developer builds
        prefs().edit().putBoolean("PREF_USE_BOLD_TEXT", true).putString("SECONDARY_LANGUAGE", "fr-CA").putInt("PREF_USER_FONT_SIZE", 27).commit();

        clickRow(myApp.recyclerView_settings, 8); // Feedback
        RecyclerView feedback = myApp.recyclerView_settingsFeedback;
        // With the debuggable flag set, the Feedback list has four rows, with backup at 2 and
        // restore at 3.
        assertEquals(4, feedback.getAdapter().getItemCount());
        // A file in the cache directory is used as the document the picker would return.
        File backup = new File(ma.getCacheDir(), "settings_backup.icp");
        Uri uri = Uri.fromFile(backup);

        clickRow(feedback, 2); // Back Up Settings
        Intent save = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        // Delivers the file URI as if the create-document picker returned it; the backup is then
        // written to that file, which must not be empty.
        shadowOf(ma).receiveResult(save, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(backup.length() > 0);

        // All three values are changed, and the font size removed, so the restore must bring each
        // of them back.
        prefs().edit().putBoolean("PREF_USE_BOLD_TEXT", false).putString("SECONDARY_LANGUAGE", "es-US").remove("PREF_USER_FONT_SIZE").commit();

        clickRow(feedback, 3); // Restore Settings
        Intent open = shadowOf(ma).getNextStartedActivityForResult().intent;
        // The same URI is returned for the open-document request, so the restore reads the file
        // written above.
        shadowOf(ma).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> false, 500);

        assertTrue(prefs().getBoolean("PREF_USE_BOLD_TEXT", false));
        assertEquals("fr-CA", prefs().getString("SECONDARY_LANGUAGE", ""));
        assertEquals(27, prefs().getInt("PREF_USER_FONT_SIZE", 0));
        // After the restore, Original_PhoneNumber is not empty.
        assertFalse(prefs().getString("Original_PhoneNumber", "").isEmpty());
    }
}
