package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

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

import java.time.Duration;

/**
 * Settings tab, service features: do-not-disturb set from the start reaches the server
 * stand-in on 127.0.0.1 and is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsServiceTest {

    static final String PHONE = StandInApp.PHONE;

    @Before
    public void registered() {
        StandInApp.registered();
    }

    /** Lays the list out and clicks the row at position. */
    static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position is not laid out or is past the adapter's end. Asserting
        // here names the row rather than failing later with a NullPointerException.
        assertNotNull("row " + position, row);
        StandInApp.click(row.itemView);
        // Idling the main looper for 500 ms lets the click's fragment transaction and posted work
        // run before the caller looks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Looks fragments up by a tag equal to the text of the given string resource; returns null
     * when none has been added. Unlike SignInTest.shown, it does not check visibility.
     */
    static Fragment shown(MainActivity ma, int tag) {
        return ma.getSupportFragmentManager().findFragmentByTag(ma.getString(tag));
    }

    @Test
    public void doNotDisturbChosenInTheDialerSettingsReachesTheServer() throws Exception {
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        waitFor(() -> false, 2000);

        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));

        // Dialer Settings keeps its list in a separate MyApplication field, so the test waits for
        // that field to be set before clicking its first row.
        clickRow(myApp.recyclerView_settings, 5); // Dialer Settings
        assertTrue("dialer settings", waitFor(() -> myApp.recyclerView_settingsDialerSettings != null, 2000));
        clickRow(myApp.recyclerView_settingsDialerSettings, 0); // Do Not Disturb

        Fragment dnd = shown(ma, R.string.title_settings_do_not_disturb);
        assertNotNull(dnd);
        // button1 turns the feature on, and Done below sends it.
        StandInApp.click(dnd.getView().findViewById(R.id.button1)); // on
        StandInApp.click(dnd.getView().findViewById(R.id.button_done));

        assertTrue("sent", waitFor(() -> "1".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_DND)), 10000));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("DO_NOT_DISTURB", false));
        assertEquals(1, myApp.doNotDisturbFlag);
    }

    @Test
    public void doNotDisturbStoredBeforeARestartShowsOnTheKeypad() throws Exception {
        // Written with commit, so the value is in place before the activity starts and reads it.
        SettingsFeaturesTest.prefs().edit().putBoolean("DO_NOT_DISTURB", true).commit();
        MainActivity ma = StandInApp.startOnKeypad();
        assertEquals(View.VISIBLE, StandInApp.shown(ma.getString(R.string.title_keypad)).getView()
                .findViewById(R.id.button_dnd).getVisibility());
    }
}
