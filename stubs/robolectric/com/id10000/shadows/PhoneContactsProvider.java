// Stand-in for the phone's contacts (the device's ContactsContract provider, authority
// com.android.contacts), which Robolectric does not have: a test registers it
// (Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY)) and
// fills it with add(name, number), as the person's phone book. Every table the app reads
// (Contacts, Data, Phone) answers one row a contact with the columns asked for; a "like"
// selection (the app's search) keeps the rows whose name or number holds the text; an insert
// (a restore) adds what it names. Registered for the call log too (CallLog.AUTHORITY), it answers
// the calls made with call(number, type, ...): none unless a test adds them. Not part of the app.
package com.id10000.shadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {

    /** a contact of the phone book: {name, number} */
    private static final List<String[]> contacts = new ArrayList<String[]>();
    /** the call log: {number, type, date millis, duration seconds} */
    private static final List<String[]> calls = new ArrayList<String[]>();
    /** the raw contact a restore is writing: its name and number arrive in separate inserts */
    private static String[] writing;

    /** a contact in the phone book */
    public static synchronized void add(String name, String number) {
        contacts.add(new String[] { name, number });
    }

    /** a call in the call log (type: CallLog.Calls.INCOMING_TYPE ...) */
    public static synchronized void call(String number, int type, long date, int duration) {
        calls.add(new String[] { number, String.valueOf(type), String.valueOf(date), String.valueOf(duration) });
    }

    /** the phone book and the call log emptied */
    public static synchronized void clear() {
        contacts.clear();
        calls.clear();
    }

    /** the phone book: {name, number} a contact */
    public static synchronized List<String[]> all() {
        return new ArrayList<String[]>(contacts);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (android.provider.CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return callLog(projection, selection, args);
        }
        String[] columns = projection != null ? projection : new String[] { "_id", "contact_id", "raw_contact_id",
                "display_name", "data1", "data2", "mimetype", "has_phone_number", "lookup", "photo_id" };
        MatrixCursor cursor = new MatrixCursor(columns);
        String like = null;
        if (selection != null && selection.contains("like") && args != null && args.length > 0) {
            like = args[0].replace("%", "");
        }
        // one contact's rows (contact_id = N); no contact is in a group, nor has other data than his number
        java.util.regex.Matcher one = java.util.regex.Pattern.compile("contact_id\\s*=\\s*(\\d+)")
                .matcher(selection == null ? "" : selection);
        int only = one.find() ? Integer.parseInt(one.group(1)) : 0;
        boolean none = uri.toString().startsWith(ContactsContract.Groups.CONTENT_URI.toString())
                || (selection != null && selection.contains("mimetype") && !selection.contains("phone_v2"));
        for (int i = 0; i < contacts.size() && !none; i++) {
            String[] c = contacts.get(i);
            if (like != null && !c[0].contains(like) && !c[1].contains(like)) {
                continue;
            }
            if (only > 0 && only != i + 1) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int j = 0; j < columns.length; j++) {
                row[j] = value(columns[j], i + 1, c);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** the calls ("number = ?" selects one number's), newest first */
    private static Cursor callLog(String[] projection, String selection, String[] args) {
        String[] columns = projection != null ? projection : new String[] { "_id", android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.DURATION, android.provider.CallLog.Calls.CACHED_NAME };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = calls.size() - 1; i >= 0; i--) {
            String[] c = calls.get(i);
            if (selection != null && selection.startsWith("number") && args != null && !c[0].equals(args[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int j = 0; j < columns.length; j++) {
                String col = columns[j];
                row[j] = "_id".equals(col) ? (Object) (i + 1) : android.provider.CallLog.Calls.NUMBER.equals(col) ? c[0]
                        : android.provider.CallLog.Calls.TYPE.equals(col) ? c[1] : android.provider.CallLog.Calls.DATE.equals(col)
                        ? c[2] : android.provider.CallLog.Calls.DURATION.equals(col) ? c[3] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** a column of contact number id, of every table the app reads */
    private static Object value(String column, int id, String[] c) {
        String name = column.contains(".") ? column.substring(column.lastIndexOf('.') + 1) : column;
        if ("_id".equals(name) || "contact_id".equals(name) || "raw_contact_id".equals(name)) {
            return id;
        } else if ("display_name".equals(name) || "sort_key".equals(name) || "sort_key_alt".equals(name)) {
            return c[0];
        } else if ("data1".equals(name)) {
            return c[1];
        } else if ("data2".equals(name)) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if ("mimetype".equals(name)) {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        } else if ("has_phone_number".equals(name)) {
            return 1;
        } else if ("lookup".equals(name)) {
            return "lookup" + id;
        } else if ("photo_id".equals(name)) {
            return 0L;
        }
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
            writing = new String[] { "", "" };
            contacts.add(writing);
            return Uri.withAppendedPath(uri, String.valueOf(contacts.size()));
        }
        if (writing != null && values != null) {
            String type = values.getAsString(ContactsContract.Data.MIMETYPE);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                writing[0] = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type) && writing[1].length() == 0) {
                writing[1] = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
        }
        return Uri.withAppendedPath(uri, String.valueOf(contacts.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
