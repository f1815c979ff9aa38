/*
 * Drives the contacts tab of MainActivity under Robolectric against ContactsProviderStandIn, which
 * start fills with three contacts before each test. Tests open the tab through the bottom
 * navigation, then wait in awaitList for the background read to finish before checking the rows of
 * myApp.adapter_contacts, where the Favorites header and the section letters are rows too. The
 * row, detail and popup helpers lay a RecyclerView out by hand and click its bound view holders,
 * since nothing draws the screen here. The tests cover search, sort and name format, the row menu,
 * favourites, calls, editing, adding and transcripts, with the StandInApp server and call stack
 * behind them.
 */
package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.linphone.LinphoneManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts tab: the phone's contacts (rows in ContactsProviderStandIn) listed, sorted and
 * indexed, and a contact opened with its numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ContactsTest {

    /**
     * The activity started on the keypad in start; every test drives this same instance.
     */
    private MainActivity ma;
    /**
     * The application object behind ma; the tests read the contacts adapter, the lists and the
     * fragments it holds as shared state.
     */
    private MyApplication myApp;

    @Before
    public void start() throws Exception {
        // Registers the provider under the contacts authority before any insert, so both
        // addContact's resolver calls and the app's own contacts read reach it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // Inserted in the order Bob, Alice, Carol, so Alice is the second raw contact, the id
        // editOpensTheSystemEditorForTheContact expects. The list must still come out A, B, C,
        // which shows the tab sorts rather than keeping insert order.
        addContact("Bob", "Brown", "555-010-0102");
        addContact("Alice", "Zed", "555-010-0101", "555-010-0199");
        addContact("Carol", "Adams", "555-010-0103");
        StandInApp.registered();
        ma = StandInApp.startOnKeypad();
        myApp = (MyApplication) ma.getApplicationContext();
        // Two seconds of main-looper time so the work the activity posts as it starts is done
        // before a test touches it.
        idle(2000);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due; no real
        // time passes, so work on other threads needs the real sleeps in awaitList.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A raw contact with its name and mobile numbers, as the phone's contacts app stores them. */
    private static void addContact(String given, String family, String... numbers) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw contact row is inserted empty; the id parsed from the returned URI links the
        // name and phone data rows below to it.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // The display name is "given family", e.g. "Alice Zed", the form the list shows by
        // default.
        name.put(StructuredName.DISPLAY_NAME, given + " " + family);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        cr.insert(ContactsContract.Data.CONTENT_URI, name);
        // With no numbers the contact has a name only; each number adds its own data row, always
        // of type mobile.
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
    }

    /** Waits for the contacts read to end and the tab to be shown again with its rows. */
    private ContactsRecyclerViewAdapter awaitList() throws InterruptedException {
        // Polls at most 100 times, each round giving the looper 200 ms of its time and the reading
        // thread 20 ms of real time. It stops early once the read flag is down and the adapter has
        // rows; it never fails on timeout, so the asserts that follow report a list that never
        // arrived.
        for (int i = 0; i < 100; i++) {
            idle(200);
            // An adapter with rows is not enough alone: while the flag is up a read is still
            // running, and its result replaces these rows.
            if (!myApp.bContactsAsyncTaskFlag && myApp.adapter_contacts != null && myApp.adapter_contacts.getItemCount() > 0) break;
            Thread.sleep(20);
        }
        // One more second so the tab shown again after the read, and its adapter, settle before
        // the caller reads them.
        idle(1000);
        return myApp.adapter_contacts;
    }

    private static List<String> names(ContactsRecyclerViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Header rows, "Favorites" and the section letters, come back here too, as the adapter
        // keeps them among mItems.
        for (ContactsListItems item : adapter.mItems) names.add(item.getName());
        return names;
    }

    @Test
    public void contactsListedSortedAndIndexedAndOneOpens() throws InterruptedException {
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_contacts);
        ContactsRecyclerViewAdapter adapter = awaitList();

        // Sorted by first name, the positions are 0 Favorites, 1 A, 2 Alice Zed, 3 B, 4 Bob Brown,
        // 5 C, 6 Carol Adams; the Favorites header shows even with no favourites. The row
        // positions the other tests click come from this order.
        assertEquals(Arrays.asList("Favorites", "A", "Alice Zed", "B", "Bob Brown", "C", "Carol Adams"), names(adapter));
        // The fast-scroll sections are the letters only, without the Favorites header.
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));

        RecyclerView list = myApp.recyclerView_contacts;
        // Measuring and laying out the list by hand makes it bind view holders, so
        // findViewHolderForAdapterPosition has rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 2 is the first contact below the A header.
        ContactsRecyclerViewAdapter.ViewHolder1 alice = (ContactsRecyclerViewAdapter.ViewHolder1) list.findViewHolderForAdapterPosition(2);
        assertNotNull(alice);
        assertEquals("Alice Zed", alice.mPhoneName.getText().toString());

        StandInApp.click(alice.mView);
        idle(1000);
        // The detail page is looked up by its title string, used as the fragment tag.
        assertNotNull(ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_contacts_detail)));
        List<String> rows = new ArrayList<>();
        for (ContactsDetailListItems row : myApp.contactsDetailListItemsArrayList) {
            rows.add(row.getType() + ":" + row.getStrPhoneNumber());
        }
        // Each row as type:number, with 555-010-0101 stripped to digits: a type 1 row with her
        // first number, a type 2 row per number, then the type 3 row that opens transcripts and
        // the type 4 delete row, both without a number.
        assertEquals(Arrays.asList("1:5550100101", "2:5550100101", "2:5550100199", "3:", "4:"), rows);
    }

    @Test
    public void sortByLastNameFromTheToolbarReordersTheList() throws InterruptedException {
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_contacts);
        awaitList();

        // toolbar_btn1 opens a dialog whose row 0 leads to the sort choices; choice 1 there sorts
        // by last name.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1));
        ListView rows = myApp.contactsFragment.dialogSortNameFormat.findViewById(R.id.listview_alterdialog_list);
        idle(200);
        StandInApp.click(rows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // Sorted by family name the order is Adams, Brown, Zed under the letters A, B, Z, while
        // each name still shows given name first.
        assertEquals(Arrays.asList("Favorites", "A", "Carol Adams", "B", "Bob Brown", "Z", "Alice Zed"), names(awaitList()));
    }

    private ContactsRecyclerViewAdapter openTab() throws InterruptedException {
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_contacts);
        return awaitList();
    }

    /**
     * Lays the list out in a 1080 by 1920 area before every lookup, so the view holder returned is
     * bound to the current adapter rows.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Opens the contact at position of the contacts tab; returns its detail rows. */
    private RecyclerView openDetail(int position) throws InterruptedException {
        openTab();
        // Positions count header rows, so 2 opens the second contact added, Alice Zed.
        StandInApp.click(((ContactsRecyclerViewAdapter.ViewHolder1) row(myApp.recyclerView_contacts, position)).mView);
        idle(1000);
        return myApp.recyclerView_contactsDetail;
    }

    /** Long-presses a contact row and picks the item at menuPosition of the popup menu it shows. */
    private void pickFromRowMenu(int position, int menuPosition) {
        // A long press on the row's view is what brings up the row's popup menu.
        StandInApp.longClick(((ContactsRecyclerViewAdapter.ViewHolder1) row(myApp.recyclerView_contacts, position)).mView);
        idle(200);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view may be the item list itself or a group holding it as first
        // child; both shapes are handled.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        // No view is passed; position and id are both menuPosition, which the tests map as 0 Call,
        // 1 Add to Block List, 2 Delete.
        items.performItemClick(null, menuPosition, menuPosition);
        idle(500);
    }

    @Test
    public void searchFiltersTheListAndAnEmptyQueryRestoresIt() throws InterruptedException {
        List<String> all = names(openTab());
        SearchView search = myApp.contactsFragment.searchView;

        // The false argument applies the text without submitting it, so the tab filters on each
        // change.
        search.setQuery("a", false); // typed a letter at a time
        // One letter only has to narrow the list; the exact rows are checked with the next query.
        assertTrue(StandInApp.waitFor(() -> names(myApp.adapter_contacts).size() < all.size(), 3000));
        search.setQuery("ca", false);
        // The filtered list holds the match alone, without the Favorites or letter rows.
        assertTrue(StandInApp.waitFor(() -> names(myApp.adapter_contacts).equals(Arrays.asList("Carol Adams")), 3000));
        search.setQuery("", false);
        // An empty query brings back the full list, headers included, equal to the one read before
        // any search.
        assertTrue(StandInApp.waitFor(() -> names(myApp.adapter_contacts).equals(all), 3000));
    }

    @Test
    public void aNumberTypedIntoSearchFindsItsContact() throws InterruptedException {
        addContact("Dan", "Evans", "(202) 555-0104"); // a number valid in the US, so the provider normalizes it
        openTab();
        // The text goes into the SearchView's own edit box with setText, the path a keystroke
        // takes, instead of setQuery.
        EditText box = myApp.contactsFragment.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        StandInApp.click(box);
        // Typed with dashes where the stored number has brackets and spaces; only the digits
        // agree, yet Dan Evans must be the sole match.
        box.setText("202-555-0104");
        assertTrue(StandInApp.waitFor(() -> names(myApp.adapter_contacts).equals(Arrays.asList("Dan Evans")), 3000));
        // With no headers in the filtered list, his row is at position 0; isShown checks it is
        // visible, not only bound.
        ContactsRecyclerViewAdapter.ViewHolder1 dan = (ContactsRecyclerViewAdapter.ViewHolder1) row(myApp.recyclerView_contacts, 0);
        assertTrue(dan.mView.isShown());
        assertEquals("Dan Evans", dan.mPhoneName.getText().toString());
    }

    @Test
    public void lastNameFirstFormatShowsFamilyNamesFirst() throws InterruptedException {
        openTab();
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1));
        ListView rows = myApp.contactsFragment.dialogSortNameFormat.findViewById(R.id.listview_alterdialog_list);
        idle(200);
        // Row 1 this time, the name format; choice 1 shows the family name first.
        StandInApp.click(rows.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // Order and letters stay those of the first-name sort; only the shown names change, e.g.
        // "Zed, Alice".
        assertEquals(Arrays.asList("Favorites", "A", "Zed, Alice", "B", "Brown, Bob", "C", "Adams, Carol"), names(awaitList()));
    }

    @Test
    public void rowMenuBlocksDeletesAndCalls() throws InterruptedException {
        openTab();
        // Position 4 is Bob Brown; the server's block list holds his number as digits only.
        pickFromRowMenu(4, 1); // Bob Brown: Add to Block List
        assertTrue(StandInApp.waitFor(() -> StandInApp.server.blocked.contains("5550100102"), 5000));

        pickFromRowMenu(6, 2); // Carol Adams: Delete, confirmed
        StandInApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle(500);
        // Carol's row goes while the C header stays, now with nothing under it.
        assertEquals(Arrays.asList("Favorites", "A", "Alice Zed", "B", "Bob Brown", "C"), names(myApp.adapter_contacts));

        // The rows above Alice did not change, so she is still at position 2.
        pickFromRowMenu(2, 0); // Alice Zed: Call opens her numbers
        assertNotNull(StandInApp.shown(ma.getString(R.string.title_contacts_detail)));
        // Row 0 of the detail list is the type 1 row with her first number.
        assertEquals("5550100101", myApp.contactsDetailListItemsArrayList.get(0).getStrPhoneNumber());
    }

    @Test
    public void aContactDeletedFromItsMenuWhileSearchingIsTheOneRemoved() throws InterruptedException {
        openTab();
        myApp.contactsFragment.searchView.setQuery("ca", false);
        assertTrue(StandInApp.waitFor(() -> names(myApp.adapter_contacts).equals(Arrays.asList("Carol Adams")), 3000));

        // In the filtered list Carol is at position 0; the delete must remove her, and the full
        // list checked below must still hold every other contact.
        pickFromRowMenu(0, 2); // Carol Adams: Delete, confirmed
        // The dialog is cast to the platform AlertDialog to reach its positive button.
        StandInApp.click(((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(500);
        assertTrue(names(myApp.adapter_contacts).isEmpty());
        List<String> all = new ArrayList<>();
        for (ContactsListItems item : myApp.contactsListItemsArrayList) all.add(item.getName());
        // Only the first six rows of the full list are compared.
        assertEquals(Arrays.asList("Favorites", "A", "Alice Zed", "B", "Bob Brown", "C"), all.subList(0, 6)); // the rows not shown are kept
    }

    @Test
    public void aContactBlockedFromItsMenuIsListedOnceAndItsTrashLeavesNone() throws Exception {
        openTab();
        pickFromRowMenu(4, 1); // Bob Brown, 555-010-0102: Add to Block List
        assertTrue(StandInApp.waitFor(() -> StandInApp.server.blocked.contains("5550100102"), 5000));
        // Opens the block list page with BlockListSpeedDialTest's helper.
        BlockListSpeedDialTest.openBlockList(ma);
        String blockList = ma.getString(R.string.title_block_list);
        assertTrue(StandInApp.waitFor(() -> StandInApp.shown(blockList) != null, 3000));
        // A condition that is never true makes waitFor wait its full 2 s.
        StandInApp.waitFor(() -> false, 2000); // the server's list read
        // A limit of -1 keeps trailing empty strings, so pieces minus one counts every match: "x
        // Bob Brown" splits into "x " and "", 2 - 1 = 1, and a name listed twice gives 2.
        assertEquals(1, BlockListSpeedDialTest.rows(StandInApp.shown(blockList)).split("Bob Brown", -1).length - 1);

        RecyclerView list = StandInApp.shown(blockList).getView().findViewById(R.id.list);
        // The trash icon on row 0, his row, unblocks him.
        StandInApp.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.block_list_trash_linearLayoutCompat));
        assertTrue("unblocked", StandInApp.waitFor(() -> StandInApp.server.blocked.isEmpty(), 5000));
        // The app's own block list must be empty too, not only the server's.
        assertTrue(myApp.blockListListItemsArrayList.isEmpty());
        assertFalse(BlockListSpeedDialTest.rows(StandInApp.shown(blockList)).contains("Bob"));
    }

    @Test
    public void starredNumberShowsInFavorites() throws InterruptedException {
        RecyclerView detail = openDetail(2);
        // Detail row 2 holds the second number, 5550100199; its star marks that number favourite.
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder2) row(detail, 2)).mLinearLayoutStar);
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1)); // back
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_keypad);
        idle(500);

        // Position 1 is the first row under the Favorites header.
        ContactsListItems favourite = openTab().mItems.get(1); // the tab shown again
        assertEquals("Alice Zed", favourite.getName());
        // Separators are stripped, since the favourite row may hold the number formatted.
        assertEquals("5550100199", PhoneNumberUtils.stripSeparators(favourite.getPhoneNumber()));
        assertEquals(1, (int) favourite.getFavoritesFlag());
    }

    @Test
    public void aFavouriteContactDeletedFromItsDetailLeavesNoRowsAndNoFavourites() throws InterruptedException {
        RecyclerView detail = openDetail(2); // Alice Zed, two numbers, both starred
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder2) row(detail, 1)).mLinearLayoutStar);
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder2) row(detail, 2)).mLinearLayoutStar);
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder4) row(detail, 4)).mView); // Delete Contact
        idle(200);
        // The confirm dialog is a list of choices, not buttons; choice 0 is YES.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        choices.performItemClick(choices.getChildAt(0), 0, 0); // YES
        idle(1000);
        // Her row and both favourites are gone, while the A header stays with nothing under it.
        assertEquals(Arrays.asList("Favorites", "A", "B", "Bob Brown", "C", "Carol Adams"), names(myApp.adapter_contacts));

        addContact("Dan", "Evans", "555-010-0199"); // her old number, now another's
        StandInApp.click(ma.findViewById(R.id.toolbar_btn1)); // sorted by first name again: the list read anew
        ListView rows = myApp.contactsFragment.dialogSortNameFormat.findViewById(R.id.listview_alterdialog_list);
        idle(200);
        // Row 0 then choice 0, the first-name sort, which also reads the list again.
        StandInApp.click(rows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Dan now holds a number that was starred for Alice, yet Favorites stays empty, and the
        // read drops the empty A header.
        assertEquals(Arrays.asList("Favorites", "B", "Bob Brown", "C", "Carol Adams", "D", "Dan Evans"), names(awaitList()));
    }

    @Test
    public void aNumberInTheDetailIsCalledThroughTheKeypad() throws Exception {
        RecyclerView detail = openDetail(2);
        // Clicking the number row itself, not its star, hands that number to the keypad.
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder2) row(detail, 2)).mView);
        idle(1000);

        Fragment keypad = StandInApp.shown(ma.getString(R.string.title_keypad));
        assertNotNull(keypad);
        TextView number = keypad.getView().findViewById(R.id.textview_phone_number);
        // The expected text comes from Lf_PhoneFormat.number, so the test follows whatever format
        // the keypad uses.
        assertEquals(Lf_PhoneFormat.number("5550100199"), number.getText().toString());
        StandInApp.click(keypad.getView().findViewById(R.id.ib_call));
        // The call is checked through LinphoneManager's core, allowing up to 5 s for it to exist.
        assertTrue("call placed", StandInApp.waitFor(() -> LinphoneManager.getLc().getCurrentCall() != null, 5000));
        assertTrue(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().toString().contains("5550100199"));
        // Up before the test ends, so no reply of its setup lands in the next test's app.
        assertTrue(StandInApp.waitFor(() -> StandInApp.shown(ma.getString(R.string.title_live_caption_view)) != null, 10000));
    }

    @Test
    public void editOpensTheSystemEditorForTheContact() throws InterruptedException {
        openDetail(2);
        // On the detail page toolbar_btn4 is the edit button.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));

        Intent editor = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // Id 2 is Alice's, the second contact start added, as the provider numbers them.
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2), editor.getData());
    }

    @Test
    public void transcriptsOfTheContactListOpenAndDelete() throws Exception {
        long now = System.currentTimeMillis();
        // Alice's call uses her second number and Bob's his own; only hers belongs to the contact
        // opened below. The two times lie in the past, a minute apart for hers.
        RecentsTest.saveCall(ma, "Alice Zed", "5550100199", now - 65_000, now - 5_000, ParameterID.MIPX_CALL_TYPE_IB, "Hello from Alice.", 0);
        RecentsTest.saveCall(ma, "Bob Brown", "5550100102", now - 45_000, now - 4_000, ParameterID.MIPX_CALL_TYPE_IB, "Bob here.", 0);
        // Called after the saves and before the detail opens, so the transcript list can include
        // them.
        ma.reloadBackupSqlite();
        RecyclerView detail = openDetail(2);
        // Detail row 3, the type 3 row, opens the contact's transcripts.
        StandInApp.click(((ContactsDetailRecyclerViewAdapter.ViewHolder3) row(detail, 3)).mView);
        idle(1000);

        RecyclerView list = myApp.recyclerView_contactsTranscript;
        // One transcript only: Bob's call belongs to another contact.
        assertEquals(1, list.getAdapter().getItemCount());
        StandInApp.click(((ContactsTranscriptRecyclerViewAdapter.ViewHolder2) row(list, 0)).linearlayout_contactsTranscript_caption_view);
        idle(1000);
        Fragment caption = StandInApp.shown(ma.getString(R.string.title_contacts_transcript_caption_view));
        assertNotNull(caption);
        assertEquals("Hello from Alice.", ((TextView) caption.getView().findViewById(R.id.textviewCallCaption)).getText().toString());

        // The delete button a swipe uncovers on the row
        Fragment transcripts = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_contacts_transcript));
        // Reflection reaches the fragment's swipe controller and its actions; no swipe gesture
        // runs here, so onRightClicked(0) is called as row 0's delete button would call it.
        Field swipe = ContactsTranscriptFragment.class.getDeclaredField("swipeController");
        swipe.setAccessible(true);
        Field actions = ContactsTranscriptSwipeController.class.getDeclaredField("buttonsActions");
        actions.setAccessible(true);
        ((ContactsTranscriptSwipeControllerActions) actions.get(swipe.get(transcripts))).onRightClicked(0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void addContactOpensTheSystemEditor() throws InterruptedException {
        openTab();
        // Drains the activities started so far, so the next read returns the one this button
        // starts.
        while (shadowOf(ma).getNextStartedActivity() != null) { }
        // On the tab itself toolbar_btn4 is the add button.
        StandInApp.click(ma.findViewById(R.id.toolbar_btn4));
        idle(200);

        Intent insert = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // An insert with the contacts MIME type and no contact id, unlike the edit intent.
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
    }
}
