package com.selvalor.vpdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts tab: the phone's contacts (rows in ContactsProviderStandIn) listed, sorted and
 * indexed, and a contact opened with its numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        addContact("Bob", "Brown", "555-010-0102");
        addContact("Alice", "Zed", "555-010-0101", "555-010-0199");
        addContact("Carol", "Adams", "555-010-0103");
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        idle(2000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A raw contact with its name and mobile numbers, as the phone's contacts app stores them. */
    private static void addContact(String given, String family, String... numbers) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, given + " " + family);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        cr.insert(ContactsContract.Data.CONTENT_URI, name);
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
        for (int i = 0; i < 100; i++) {
            idle(200);
            if (!myApp.bContactsAsyncTaskFlag && myApp.adapter_contacts != null && myApp.adapter_contacts.getItemCount() > 0) break;
            Thread.sleep(20);
        }
        idle(1000);
        return myApp.adapter_contacts;
    }

    private static List<String> names(ContactsRecyclerViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (ContactsListItems item : adapter.mItems) names.add(item.getName());
        return names;
    }

    @Test
    public void contactsListedSortedAndIndexedAndOneOpens() throws InterruptedException {
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_contacts);
        ContactsRecyclerViewAdapter adapter = awaitList();

        assertEquals(Arrays.asList("Favorites", "A", "Alice Zed", "B", "Bob Brown", "C", "Carol Adams"), names(adapter));
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));

        RecyclerView list = myApp.recyclerView_contacts;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ContactsRecyclerViewAdapter.ViewHolder1 alice = (ContactsRecyclerViewAdapter.ViewHolder1) list.findViewHolderForAdapterPosition(2);
        assertNotNull(alice);
        assertEquals("Alice Zed", alice.mPhoneName.getText().toString());

        alice.mView.performClick();
        idle(1000);
        assertNotNull(ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_contacts_detail)));
        List<String> rows = new ArrayList<>();
        for (ContactsDetailListItems row : myApp.contactsDetailListItemsArrayList) {
            rows.add(row.getType() + ":" + row.getStrPhoneNumber());
        }
        assertEquals(Arrays.asList("1:5550100101", "2:5550100101", "2:5550100199", "3:", "4:"), rows);
    }

    @Test
    public void sortByLastNameFromTheToolbarReordersTheList() throws InterruptedException {
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_contacts);
        awaitList();

        ma.findViewById(R.id.toolbar_btn1).performClick();
        ListView rows = myApp.contactsFragment.dialogSortNameFormat.findViewById(R.id.listview_alterdialog_list);
        rows.getAdapter().getView(0, null, rows).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals(Arrays.asList("Favorites", "A", "Carol Adams", "B", "Bob Brown", "Z", "Alice Zed"), names(awaitList()));
    }
}
