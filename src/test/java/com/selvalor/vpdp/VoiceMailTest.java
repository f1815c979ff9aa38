package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The Voicemail tab from the start of a registered app against the server stand-in on 127.0.0.1:
 * the list and badge from the server, a voicemail's caption text, and deletion in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class VoiceMailTest {

    static final String PHONE = StandInApp.PHONE;

    @Before
    public void registered() {
        StandInApp.registered();
    }

    private static Fragment shown(String tag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;
        Fragment f = ma.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Start, then the Voicemail tab once the list from the server is shown. */
    private RecyclerView openVoicemailTab(int expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("keypad tab", waitFor(() -> shown(ma.getString(R.string.title_keypad)) != null, 5000));

        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_voicemail);
        assertTrue("voicemail tab", waitFor(() -> shown(ma.getString(R.string.title_voicemail)) != null, 2000));
        RecyclerView list = shown(ma.getString(R.string.title_voicemail)).getView().findViewById(R.id.list);
        assertTrue("list from the server", waitFor(() -> list.getAdapter().getItemCount() == expected
                && list.getChildCount() >= Math.min(expected, 2), 10000));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsTheServersVoicemailsAndOpensOnesCaptionText() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 42, "Hi, this is the dentist's office.");
        StandInApp.server.addVoicemail("5551230002", 3725, "Call me back about Sunday.");

        RecyclerView list = openVoicemailTab(2);
        MainActivity ma = MainActivity.instance();

        View row = list.getChildAt(1);
        assertEquals(Lf_PhoneFormat.number("5551230002"), text(row, R.id.textview_voicemail_doc_info));
        assertEquals(" 1:02:05", text(row, R.id.textview_voicemail_call_duration));
        assertTrue(text(row, R.id.textview_voicemail_call_time).contains(ma.getString(R.string.date_today)));
        assertEquals(" 0:42", text(list.getChildAt(0), R.id.textview_voicemail_call_duration));

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        assertTrue("unread badge", waitFor(() -> {
            BadgeDrawable badge = navView.getBadge(R.id.navigation_voicemail);
            return badge != null && badge.isVisible() && badge.getNumber() == 2;
        }, 5000));

        // Long press, "View Transcripts": no call transcript is kept, so the server's text.
        row.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView items = menu.findViewById(R.id.listview_alterdialog_list);
        shadowOf(items).performItemClick(4);

        String tag = ma.getString(R.string.title_server_caption_view);
        assertTrue("caption view", waitFor(() -> shown(tag) != null, 10000));
        TextView caption = shown(tag).getView().findViewById(R.id.textviewCallCaption);
        assertEquals("Call me back about Sunday.", caption.getText().toString());
    }

    @Test
    public void editModeDeletesTheSelectedVoicemailsOnTheServer() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        StandInApp.server.addVoicemail("5551230002", 20, "two");
        long keep = StandInApp.server.addVoicemail("5551230003", 30, "three");

        openVoicemailTab(3);
        MainActivity ma = MainActivity.instance();
        ma.findViewById(R.id.toolbar_btn4).performClick(); // Edit
        String tag = ma.getString(R.string.title_voicemail_edit);
        assertTrue("edit mode", waitFor(() -> shown(tag) != null, 2000));

        app().voiceMailListItemsArrayList.get(0).setIsSelectedFlag(1);
        app().voiceMailListItemsArrayList.get(1).setIsSelectedFlag(1);
        ma.findViewById(R.id.toolbar_btn2).performClick(); // trash
        ListView answers = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        shadowOf(answers).performItemClick(0); // YES

        assertEquals(1, app().voiceMailListItemsArrayList.size());
        assertTrue("deleted on the server", waitFor(() -> StandInApp.server.voicemails.size() == 1, 10000));
        assertEquals(keep, StandInApp.server.voicemails.get(0).time);
        assertEquals(1, ma.ReadVoiceMailListItemsArrayList().size());
    }
}
