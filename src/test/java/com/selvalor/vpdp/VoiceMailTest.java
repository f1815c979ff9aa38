/*
 * Drives the Voicemail tab of a signed-in app against each test's StandInServer and checks both
 * sides: the app's list, badge and screens, and the server's voicemails, requests and features.
 * @Before seeds the sign-in. Voicemails added before the app starts appear in its first list; one
 * added later appears only after a pull to refresh. openVoicemailTab starts on the keypad,
 * switches tabs, and waits for the server's list to be laid out. touch, draw and swipeFirstRow
 * feed synthetic MotionEvents and frames, so the list's swipe handling runs as under a finger.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/**
 * The Voicemail tab from the start of a registered app against the server stand-in on 127.0.0.1:
 * the list and badge from the server, a voicemail's caption text, deletion in edit mode and by swipe,
 * pull to refresh, playing one (a call to the caption number, after which the server counts it heard
 * and the badge follows), and the remote voicemail PIN setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class VoiceMailTest {

    /**
     * Runs after StandInApp.onCreate has made this test's server, which registered writes into.
     */
    @Before
    public void registered() {
        StandInApp.registered();
    }

    /**
     * A tab or page is found by its title tag and counts only while it is visible.
     */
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
    private RecyclerView openVoicemailTab(int expected) throws Exception {
        // Tabs are switched through setSelectedItemId here, not by a click.
        MainActivity ma = StandInApp.startOnKeypad();

        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_voicemail);
        assertTrue("voicemail tab", waitFor(() -> shown(ma.getString(R.string.title_voicemail)) != null, 2000));
        RecyclerView list = shown(ma.getString(R.string.title_voicemail)).getView().findViewById(R.id.list);
        // Waits for both the adapter count and laid-out rows, at least min(expected, 2) of them,
        // so getChildAt(1) exists when two or more are expected. For example, 1 expected needs one
        // child and 3 need two.
        assertTrue("list from the server", waitFor(() -> list.getAdapter().getItemCount() == expected
                && list.getChildCount() >= Math.min(expected, 2), 10000));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsTheServersVoicemailsAndOpensOnesCaptionText() throws Exception {
        // The second argument is the length in seconds, as the duration texts below show.
        StandInApp.server.addVoicemail("5551230001", 42, "Hi, this is the dentist's office.");
        StandInApp.server.addVoicemail("5551230002", 3725, "Call me back about Sunday.");

        RecyclerView list = openVoicemailTab(2);
        MainActivity ma = MainActivity.instance();

        // Child 1 holds the second voicemail added, so rows follow the order of the addVoicemail
        // calls.
        View row = list.getChildAt(1);
        assertEquals(Lf_PhoneFormat.number("5551230002"), text(row, R.id.textview_voicemail_doc_info));
        // 3725 s is 1 h 2 min 5 s, shown as " 1:02:05". 42 s below one hour has no hour field and
        // shows as " 0:42". The leading space is part of the text.
        assertEquals(" 1:02:05", text(row, R.id.textview_voicemail_call_duration));
        assertTrue(text(row, R.id.textview_voicemail_call_time).contains(ma.getString(R.string.date_today)));
        assertEquals(" 0:42", text(list.getChildAt(0), R.id.textview_voicemail_call_duration));

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        // The badge counts unread voicemails, two here since neither has been played.
        assertTrue("unread badge", waitFor(() -> {
            BadgeDrawable badge = navView.getBadge(R.id.navigation_voicemail);
            return badge != null && badge.isVisible() && badge.getNumber() == 2;
        }, 5000));

        // Long press, "View Transcripts": no call transcript is kept, so the server's text.
        StandInApp.longClick(row);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView items = menu.findViewById(R.id.listview_alterdialog_list);
        // Item 4 of the long-press menu is View Transcripts; it opens the caption view with the
        // server's text for that voicemail.
        shadowOf(items).performItemClick(4);

        String tag = ma.getString(R.string.title_server_caption_view);
        assertTrue("caption view", waitFor(() -> shown(tag) != null, 10000));
        TextView caption = shown(tag).getView().findViewById(R.id.textviewCallCaption);
        assertEquals("Call me back about Sunday.", caption.getText().toString());
    }

    /** Clicks the tab and waits for its page. */
    private static void tab(int id, int title) throws InterruptedException {
        MainActivity ma = MainActivity.instance();
        // The tab view is looked up inside nav_view by its menu id, then clicked, so it must be
        // shown and not behind a dialog.
        StandInApp.click(ma.findViewById(R.id.nav_view).findViewById(id));
        assertTrue(ma.getString(title), waitFor(() -> shown(ma.getString(title)) != null, 3000));
    }

    @Test
    public void afterTheKeypadTheContactsAndVoicemailTabsShowTheirToolbarButtons() throws Exception {
        // Past the first run, so startOnKeypad reaches the tabs directly.
        StandInApp.pastFirstRun();
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        MainActivity ma = StandInApp.startOnKeypad();
        // The toolbar buttons belong to the activity and are used by several tabs. Switching
        // through Voicemail and Keypad first checks that Contacts and Voicemail still get working
        // buttons after another tab had them.
        tab(R.id.navigation_voicemail, R.string.title_voicemail);
        tab(R.id.navigation_keypad, R.string.title_keypad);

        tab(R.id.navigation_contacts, R.string.title_contacts);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1)); // sort
        assertTrue("sort menu", app().contactsFragment.dialogSortNameFormat.isShowing());
        // Dismissed so the sort dialog does not cover the tab clicks that follow, which would
        // fail.
        app().contactsFragment.dialogSortNameFormat.dismiss();

        tab(R.id.navigation_keypad, R.string.title_keypad);
        tab(R.id.navigation_voicemail, R.string.title_voicemail);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4)); // Edit
        assertTrue("edit mode", waitFor(() -> shown(ma.getString(R.string.title_voicemail_edit)) != null, 2000));
    }

    @Test
    public void editModeDeletesTheSelectedVoicemailsOnTheServer() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        StandInApp.server.addVoicemail("5551230002", 20, "two");
        // addVoicemail returns the voicemail's time value, used later to find which voicemail
        // survived on the server.
        long keep = StandInApp.server.addVoicemail("5551230003", 30, "three");

        openVoicemailTab(3);
        MainActivity ma = MainActivity.instance();
        // Waits for the Edit button to be shown, since click refuses a hidden view.
        assertTrue("edit button", waitFor(() -> ma.findViewById(R.id.toolbar_btn4).isShown(), 2000));
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4)); // Edit
        String tag = ma.getString(R.string.title_voicemail_edit);
        assertTrue("edit mode", waitFor(() -> shown(tag) != null, 2000));

        // The first two items are marked selected directly on the app's list, not by tapping rows,
        // leaving the third for keeping.
        app().voiceMailListItemsArrayList.get(0).setIsSelectedFlag(1);
        app().voiceMailListItemsArrayList.get(1).setIsSelectedFlag(1);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn2)); // trash
        ListView answers = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        // Item 0 of the confirmation list is YES, which deletes the selected voicemails.
        shadowOf(answers).performItemClick(0); // YES

        // The local list shrinks at once, while the server's deletion arrives asynchronously and
        // is polled for.
        assertEquals(1, app().voiceMailListItemsArrayList.size());
        assertTrue("deleted on the server", waitFor(() -> StandInApp.server.voicemails.size() == 1, 10000));
        assertEquals(keep, StandInApp.server.voicemails.get(0).time);
        // The app's stored list must also hold just the one kept voicemail.
        assertEquals(1, ma.ReadVoiceMailListItemsArrayList().size());
    }

    static void touch(View v, int action, float x, float y) {
        // Down time 0, event time now and no meta state. The event is recycled after dispatch,
        // then the looper runs 20 ms so posted handling takes place.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A frame of the list: its item decorations draw, as the swipe helper and controller need. */
    private static void draw(RecyclerView v) {
        // Draws into a bitmap the size of the list; a list not yet laid out, with 0 width or
        // height, would make createBitmap throw.
        v.onDraw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger drags the list's first row leftwards by the given distance and lifts. */
    static void swipeFirstRow(RecyclerView list, int distance) {
        View row = list.getChildAt(0);
        // The finger starts 20 px in from the list's right edge, at the middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 20 px steps, each followed by a drawn frame; a distance of 300 gives 15 moves,
        // the last one at x - 300.
        for (int dx = 20; dx <= distance; dx += 20) {
            touch(list, MotionEvent.ACTION_MOVE, x - dx, y);
            draw(list);
        }
        touch(list, MotionEvent.ACTION_UP, x - distance, y);
        draw(list);
    }

    @Test
    public void pullToRefreshPicksUpANewVoicemailFromTheServer() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        RecyclerView list = openVoicemailTab(1);
        StandInApp.server.addVoicemail("5551230002", 20, "two");

        View pull = shown(MainActivity.instance().getString(R.string.title_voicemail)).getView().findViewById(R.id.swipeContainer);
        float x = pull.getWidth() / 2f;
        touch(pull, MotionEvent.ACTION_DOWN, x, 10);
        // Drags from y 10 down to 600 in 30 px steps, 20 moves in all.
        for (int y = 30; y <= 600; y += 30) touch(pull, MotionEvent.ACTION_MOVE, x, y);
        touch(pull, MotionEvent.ACTION_UP, x, 600);
        // Robolectric runs no view animation frames: the spinner's move into place ends here.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup container = (ViewGroup) pull;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child of the pull container except the list is treated as the spinner and
            // ended.
            if (container.getChildAt(i) != list) end.invoke(container.getChildAt(i)); // the spinner
        }

        // The reply is handled (and saved) off the UI thread; the adapter's list, which the pull
        // emptied, takes it only when the main looper runs.
        MainActivity ma = MainActivity.instance();
        // Polls with plain sleeps and no looper time, up to 10 s in 50 ms steps. The stored list
        // can fill this way while the adapter's update still waits on the main looper.
        for (int t = 0; t < 10000 && ma.ReadVoiceMailListItemsArrayList().size() != 2; t += 50) Thread.sleep(50);
        assertEquals("reply handled", 2, ma.ReadVoiceMailListItemsArrayList().size());
        assertEquals("list unchanged off the UI thread", 0, list.getAdapter().getItemCount());
        // waitFor now runs the main looper, which hands the reply to the adapter.
        assertTrue("new voicemail listed", waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    public void playingAVoicemailCallsTheCaptionNumberAndMarksItHeard() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        StandInApp.server.addVoicemail("5551230002", 20, "Call me back about Sunday.");
        RecyclerView list = openVoicemailTab(2);
        BottomNavigationView navView = MainActivity.instance().findViewById(R.id.nav_view);
        assertTrue("two unread", waitFor(() -> navView.getBadge(R.id.navigation_voicemail) != null
                && navView.getBadge(R.id.navigation_voicemail).getNumber() == 2, 5000));

        StandInApp.click(list.getChildAt(1));
        // The server records each request type it receives; the voice-path request must come
        // before the call.
        assertTrue("voice path asked", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2), 5000));
        assertTrue("call placed", waitFor(() -> LinphoneManager.getLc().getCurrentCall() != null, 5000));
        // The call placed for playback is to the server's caption number.
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains(StandInApp.server.captionNumber));

        // The caption connection opens on that voicemail, which the server then counts as heard.
        assertTrue("heard on the server", waitFor(() -> StandInApp.server.voicemails.get(1).state == 1, 15000));
        assertEquals(0, StandInApp.server.voicemails.get(0).state);
        // The badge follows the server and drops from 2 to 1.
        assertTrue("one unread", waitFor(() -> navView.getBadge(R.id.navigation_voicemail) != null
                && navView.getBadge(R.id.navigation_voicemail).getNumber() == 1, 10000));
    }

    @Test
    public void swipingARowOpensDeleteWhichRemovesItOnTheServer() throws Exception {
        StandInApp.server.addVoicemail("5551230001", 10, "one");
        long keep = StandInApp.server.addVoicemail("5551230002", 20, "two");
        RecyclerView list = openVoicemailTab(2);

        // A 300 px swipe on the first row reveals its Delete button, then a tap 40 px from the
        // list's right edge at the row's middle presses it.
        swipeFirstRow(list, 300);
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 40, y); // the Delete button
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 40, y);

        // Again the local list shrinks at once, and only the voicemail not swiped is left on the
        // server.
        assertEquals(1, app().voiceMailListItemsArrayList.size());
        assertTrue("deleted on the server", waitFor(() -> StandInApp.server.voicemails.size() == 1, 10000));
        assertEquals(keep, StandInApp.server.voicemails.get(0).time);
    }

    @Test
    public void theRemoteVoicemailPinIsSentOnlyWithFourDigits() throws Exception {
        MainActivity ma = StandInApp.startOnKeypad();
        MyApplication myApp = app();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma.getString(R.string.title_settings)) != null, 3000));
        SettingsServiceTest.clickRow(myApp.recyclerView_settings, 1); // SelvaLor Features
        // Each settings level's list is set only once its screen opens, so the test waits for it
        // before clicking a row.
        assertTrue(waitFor(() -> myApp.recyclerView_settingsSelvaLorFeatures != null, 2000));
        SettingsServiceTest.clickRow(myApp.recyclerView_settingsSelvaLorFeatures, 7); // Advanced Features
        assertTrue(waitFor(() -> myApp.recyclerView_settingsAdvancedFeatures != null, 2000));
        SettingsServiceTest.clickRow(myApp.recyclerView_settingsAdvancedFeatures, 1); // Voicemail PIN
        View pin = shown(ma.getString(R.string.title_vm_pin_code)).getView();

        // button1 turns the remote PIN on and shows the code field.
        StandInApp.click(pin.findViewById(R.id.button1)); // enable
        EditText code = pin.findViewById(R.id.button3_edittext);
        code.setText("123");
        StandInApp.click(pin.findViewById(R.id.button_done));
        // A false condition runs 1 s of looper time, giving a send the chance to reach the server
        // before checking that none did.
        waitFor(() -> false, 1000);
        assertNull("three digits are not sent", StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE));
        assertNotNull("still open", shown(ma.getString(R.string.title_vm_pin_code)));

        code.setText("1234");
        StandInApp.click(pin.findViewById(R.id.button_done));
        // Four digits are sent as the feature's value, stored as "VM_PinCode", and the PIN screen
        // closes.
        assertTrue("sent", waitFor(() -> "1234".equals(StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE)), 10000));
        assertEquals("1234", ma.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("VM_PinCode", ""));
        assertTrue("closed", waitFor(() -> shown(ma.getString(R.string.title_vm_pin_code)) == null, 2000));
    }
}
