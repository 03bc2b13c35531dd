/*
 * Answers queries from one static list, shared by every instance, that add fills and clear
 * empties.
 */
package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (Robolectric has none): answers contact and phone
 * queries from the contacts a run adds. Columns are always all of them, whatever the projection.
 * Like the device's provider, it refuses a reader that does not hold READ_CONTACTS.
 */
public class ContactsProviderStub extends ContentProvider {
    private static final List<Object[]> contacts = new ArrayList<>();

    /** Adds one contact, id assigned in order from 1, with any number of phone numbers. */
    public static void add(String name, String... numbers) {
        contacts.add(new Object[]{String.valueOf(contacts.size() + 1), name, numbers});
    }

    public static void clear() {
        contacts.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        boolean phones = Phone.CONTENT_URI.equals(uri);
        List<Object[]> rows = new ArrayList<>();
        for (Object[] c : contacts) {
            // Any selection is read as "contact id equals selectionArgs[0]", whatever its text
            // says, where the device's provider applies it as an SQL filter.
            if (selection != null && !c[0].equals(selectionArgs[0])) {
                continue;
            }
            String[] numbers = (String[]) c[2];
            if (!phones) {
                rows.add(new Object[]{c[0], c[1], numbers.length > 0 ? "1" : "0"});
            }
            for (int i = 0; phones && i < numbers.length; i++) {
                rows.add(new Object[]{c[0], c[1], numbers[i]});
            }
        }
        // Rows are sorted by name, ascending, whenever sortOrder mentions the name column, even if
        // it asks for DESC.
        if (sortOrder != null && sortOrder.contains(Contacts.DISPLAY_NAME)) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return ((String) a[1]).compareTo((String) b[1]);
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(phones
                ? new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}
                : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
