// Stand-in for the phone's contacts provider (authority com.android.contacts), on an in-memory SQLite
// database. It answers the URIs, columns, selections and writes the app uses: raw contacts, their data
// rows (name, phone, group membership) and groups. Each raw contact is its own contact, so contact_id
// equals raw_contact_id. Register it with Robolectric.setupContentProvider(ContactsProvider.class,
// "com.android.contacts").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACTS_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int PHONES = 5;
    private static final int PHONES_ID = 6;
    private static final int GROUPS = 7;
    private static final int GROUPS_ID = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUPS_ID);
    }

    private static final String DATA_COLUMNS =
            "data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15";

    /** A raw contact's display name: its name row, else its first phone number (as Android does). */
    private static final String DISPLAY_NAME_OF = "COALESCE("
            + "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = %1$s AND n.mimetype = '"
            + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1), "
            + "(SELECT p.data1 FROM data p WHERE p.raw_contact_id = %1$s AND p.mimetype = '"
            + Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id LIMIT 1))";

    private static final String HAS_PHONE_OF = "EXISTS(SELECT 1 FROM data h WHERE h.raw_contact_id = %1$s"
            + " AND h.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                        + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                        + " data14 TEXT, data15 TEXT)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                        + " system_id TEXT, account_name TEXT, account_type TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r._id AS contact_id,"
                        + " r.account_name AS account_name, r.account_type AS account_type, r.deleted AS deleted, "
                        + String.format(DISPLAY_NAME_OF, "r._id") + " AS display_name"
                        + " FROM raw_contacts r");
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, "
                        + "d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5,"
                        + " d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9,"
                        + " d.data10 AS data10, d.data11 AS data11, d.data12 AS data12, d.data13 AS data13,"
                        + " d.data14 AS data14, d.data15 AS data15, "
                        + String.format(DISPLAY_NAME_OF, "d.raw_contact_id") + " AS display_name, "
                        + String.format(HAS_PHONE_OF, "d.raw_contact_id") + " AS has_phone_number"
                        + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String source;
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                source = "view_raw_contacts";
                break;
            case DATA:
            case DATA_ID:
                source = "view_data";
                break;
            case PHONES:
            case PHONES_ID:
                source = "view_data";
                and(where, "mimetype = ?");
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case GROUPS:
            case GROUPS_ID:
                source = "groups";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] allArgs = where(uri, match, where, args, selection, selectionArgs);
        // Projection, selection and sort order go to SQLite unchanged, so only the columns of the
        // view or table exist here, and an unknown column raises SQLiteException. The real
        // provider offers many more columns and rejects an unknown one with
        // IllegalArgumentException.
        Cursor cursor = helper.getReadableDatabase().query(source, projection,
                where.length() == 0 ? null : where.toString(), allArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", "account_name", row);
                break;
            case DATA:
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                        && row.getAsString(StructuredName.DISPLAY_NAME) == null) {
                    row.put(StructuredName.DISPLAY_NAME, displayName(
                            row.getAsString(StructuredName.GIVEN_NAME), row.getAsString(StructuredName.FAMILY_NAME)));
                }
                id = db.insertOrThrow("data", null, row);
                break;
            case GROUPS:
                id = db.insertOrThrow("groups", "title", row);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** A name row without a display name gets one from its parts: "张" + "三" or "John" + " " + "Smith". */
    private static String displayName(String given, String family) {
        if (TextUtils.isEmpty(family)) {
            return given;
        }
        if (TextUtils.isEmpty(given)) {
            return family;
        }
        boolean cjk = Character.UnicodeScript.of(family.codePointAt(0)) == Character.UnicodeScript.HAN;
        return cjk ? family + given : given + " " + family;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(uri, match);
        StringBuilder where = new StringBuilder();
        String[] allArgs = where(uri, match, where, new ArrayList<String>(), selection, selectionArgs);
        int count = helper.getWritableDatabase().update(table, values,
                where.length() == 0 ? null : where.toString(), allArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    /**
     * Removing a group removes its membership rows too. Without caller_is_syncadapter=true a group is only
     * marked deleted (and still listed, as the real provider does); a raw contact goes with its data rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(uri, match);
        StringBuilder where = new StringBuilder();
        String[] allArgs = where(uri, match, where, new ArrayList<String>(), selection, selectionArgs);
        String whereText = where.length() == 0 ? null : where.toString();
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            if (table.equals("data")) {
                count = db.delete("data", whereText, allArgs);
            } else {
                List<Long> ids = new ArrayList<>();
                Cursor cursor = db.query(table, new String[]{"_id"}, whereText, allArgs, null, null, null);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
                cursor.close();
                boolean syncAdapter = "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
                for (Long id : ids) {
                    String[] idArg = new String[]{String.valueOf(id)};
                    if (table.equals("groups")) {
                        db.delete("data", "mimetype = ? AND data1 = ?",
                                new String[]{GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id)});
                        if (syncAdapter) {
                            db.delete("groups", "_id = ?", idArg);
                        } else {
                            ContentValues deleted = new ContentValues();
                            deleted.put(ContactsContract.Groups.DELETED, 1);
                            db.update("groups", deleted, "_id = ?", idArg);
                        }
                    } else {
                        // Here a raw contact and its data rows are removed at once, whatever
                        // caller_is_syncadapter says. The real provider, for a raw contact that
                        // belongs to an account, only sets deleted = 1 unless the caller is a sync
                        // adapter.
                        db.delete("data", "raw_contact_id = ?", idArg);
                        db.delete("raw_contacts", "_id = ?", idArg);
                    }
                }
                count = ids.size();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    private static String table(Uri uri, int match) {
        switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                return "raw_contacts";
            case DATA:
            case DATA_ID:
                return "data";
            case GROUPS:
            case GROUPS_ID:
                return "groups";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Adds the id of an item URI and the caller's selection to where; returns all arguments in order. */
    private static String[] where(Uri uri, int match, StringBuilder where, List<String> args,
                                  String selection, String[] selectionArgs) {
        if (match == RAW_CONTACTS_ID || match == DATA_ID || match == PHONES_ID || match == GROUPS_ID) {
            and(where, "_id = ?");
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (!TextUtils.isEmpty(selection)) {
            and(where, "(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    private static void and(StringBuilder where, String condition) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(condition);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case PHONES:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case GROUPS:
                return ContactsContract.Groups.CONTENT_TYPE;
            case GROUPS_ID:
                return ContactsContract.Groups.CONTENT_ITEM_TYPE;
            // A data/# item URI falls through to here and gets null. The real provider returns
            // that data row's mimetype.
            default:
                return null;
        }
    }
}
