/*
 * Provides contacts in Robolectric from an in-memory SQLite database behind ContactsContract's
 * authority. Inserts go to two tables, raw_contacts and data, and every data row of the phone
 * mimetype gets its normalized number filled in data4 on insert. Queries are served from views
 * that give each raw contact its contact id, display names, sort keys and lookup key, its own _id.
 * The phone-lookup path matches numbers with their separators stripped, in code, and a delete by
 * lookup key removes a contact's data rows and then the raw contact. Update and getType do
 * nothing.
 */
package com.selvalor.vpdp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Test stand-in for Android's contacts provider, which Robolectric does not have: raw contacts and
 * their name and phone rows, seen through the contacts, data, phones and phone-lookup URIs the app reads.
 * A phone row's normalized number is filled as Android fills it: E.164 in the host's country, null when not valid there.
 * Each raw contact is its own contact; its alternative name and sort key are "Family, Given".
 */
public class ContactsProviderStandIn extends ContentProvider {
    /**
     * Codes returned by the matcher for each URI shape; any other URI matches NO_MATCH.
     */
    private static final int RAW = 1, DATA = 2, CONTACTS = 3, PHONES = 4, LOOKUP = 5, BY_LOOKUP_KEY = 6;
    private static final UriMatcher M = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        M.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
        M.addURI(ContactsContract.AUTHORITY, "data", DATA);
        M.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        M.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        // The last path segment carries the number being looked up.
        M.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        // Used only by delete; because a contact's lookup key equals its raw id, the segment is
        // that id.
        M.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", BY_LOOKUP_KEY);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database that lasts as long as the provider; since
        // version 1 never changes, onUpgrade has nothing to do.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
                // When family (data3) or given (data2) is null, the concatenation is null, so
                // coalesce falls back to the full name in data1; "Ann" and "Lee" give "Lee, Ann".
                // LEFT JOIN keeps raw contacts that have no name row, and has_phone_number is 1
                // when at least one phone row exists.
                d.execSQL("CREATE VIEW v_contacts AS SELECT r._id AS _id, r._id AS lookup, n.data1 AS display_name,"
                        + " coalesce(n.data3 || ', ' || n.data2, n.data1) AS display_name_alt, n.data1 AS sort_key,"
                        + " coalesce(n.data3 || ', ' || n.data2, n.data1) AS sort_key_alt,"
                        + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                        + " FROM raw_contacts r LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'");
                // contact_id is the raw contact id; rows come in insertion order, and data4 holds
                // the normalized number.
                d.execSQL("CREATE VIEW v_phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id, p.data1 AS data1,"
                        + " p.data2 AS data2, p.data3 AS data3, p.data4 AS data4, c.display_name, c.display_name_alt, c.sort_key, c.sort_key_alt, c.lookup"
                        + " FROM data p JOIN v_contacts c ON c._id = p.raw_contact_id WHERE p.mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id");
                d.execSQL("CREATE VIEW v_data AS SELECT d.*, c.display_name, c.lookup FROM data d JOIN v_contacts c ON c._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (M.match(uri)) {
            case CONTACTS:
                // The caller's projection, selection and order pass unchanged to the view, so any
                // column the view exposes can be used in a filter.
                return db.query("v_contacts", projection, selection, args, null, null, sortOrder);
            case PHONES:
                return db.query("v_phones", projection, selection, args, null, null, sortOrder);
            case DATA:
                return db.query("v_data", projection, selection, args, null, null, sortOrder);
            case LOOKUP:
                // Matching is exact after separators are stripped: "(212) 555-0100" matches
                // "212-555-0100" but not "+12125550100".
                String number = PhoneNumberUtils.stripSeparators(uri.getLastPathSegment());
                // These columns are used when the caller gives no projection.
                String[] columns = projection != null ? projection : new String[]{"_id", "contact_id", "display_name", "lookup", "number"};
                MatrixCursor out = new MatrixCursor(columns);
                try (Cursor c = db.query("v_phones", new String[]{"contact_id", "display_name", "lookup", "data1"}, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        if (!PhoneNumberUtils.stripSeparators(c.getString(3)).equals(number)) continue;
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            // _id and contact_id both take the raw contact id; a column with no
                            // mapping here comes back null.
                            row[i] = columns[i].equals("_id") || columns[i].equals("contact_id") ? c.getLong(0) : columns[i].equals("display_name") ? c.getString(1)
                                    : columns[i].equals("lookup") ? c.getString(2) : columns[i].equals("number") ? c.getString(3) : null;
                        }
                        out.addRow(row);
                    }
                }
                return out;
            default:
                // Raw-contact URIs and unmatched URIs give a null cursor.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = M.match(uri);
        // Only raw-contact and data inserts are stored; any other URI gives null.
        if (match != RAW && match != DATA) return null;
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            // The country comes from the default locale; a number that is not valid there leaves
            // data4 null.
            values.put("data4", PhoneNumberUtils.formatNumberToE164(values.getAsString("data1"), Locale.getDefault().getCountry()));
        }
        // account_type as the null-column hack allows a raw contact inserted from empty values;
        // the returned URI ends with the new row id.
        return ContentUris.withAppendedId(uri, db.insert(match == RAW ? "raw_contacts" : "data", match == RAW ? "account_type" : null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only deletes by lookup key are honored; other URIs remove nothing and report 0.
        if (M.match(uri) != BY_LOOKUP_KEY) return 0;
        String id = uri.getLastPathSegment();
        // Data rows go first, then the raw contact; the count returned is the number of raw
        // contacts removed, 0 or 1.
        db.delete("data", "raw_contact_id = ?", new String[]{id});
        return db.delete("raw_contacts", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates are ignored and report no rows changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
