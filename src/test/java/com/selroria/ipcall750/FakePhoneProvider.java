/*
 * Stands in for the device's contacts and call-log providers in Robolectric tests, with one
 * in-memory SQLite database behind both authorities. install registers one instance under both
 * names. onCreate builds three tables. contact and call put test rows straight into the tables,
 * and count reads them back. The ContentProvider overrides pick a table from the URI path through
 * table(). A query on an unknown path returns an empty cursor, and update changes nothing.
 */
package com.selroria.ipcall750;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** The phone's contacts (com.android.contacts) and call log (call_log), in an in-memory database. */
public class FakePhoneProvider extends ContentProvider {
    /**
     * Set in onCreate and closed in shutdown; it is null before onCreate runs.
     */
    SQLiteDatabase db;

    /**
     * setupContentProvider creates the provider and runs onCreate for "com.android.contacts". The
     * same instance is then registered for "call_log", so both authorities read and write the same
     * tables.
     */
    static FakePhoneProvider install() {
        FakePhoneProvider p = Robolectric.setupContentProvider(FakePhoneProvider.class, "com.android.contacts");
        ShadowContentResolver.registerProviderInternal("call_log", p);
        return p;
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database in memory with no file, so each provider instance starts
        // with empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts(_id integer primary key, display_name text, has_phone_number text)");
        db.execSQL("create table phones(_id integer primary key, contact_id integer, data1 text)");
        db.execSQL("create table calls(_id integer primary key, number text, name text, type integer,"
                + " date integer, duration integer)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /**
     * Adds one contacts row and one phones row per number, linked by contact_id. For example,
     * contact("A", "1", "2") gives one contact with has_phone_number "1" and two phones rows; with
     * no numbers the flag is "0". Returns the contact's row id.
     */
    long contact(String name, String... numbers) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("has_phone_number", numbers.length > 0 ? "1" : "0");
        long id = db.insert("contacts", null, v);
        for (String n : numbers) {
            v = new ContentValues();
            v.put("contact_id", id);
            v.put("data1", n);
            db.insert("phones", null, v);
        }
        return id;
    }

    /**
     * Every seeded call gets a fixed duration of 30 and no name.
     */
    long call(String number, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", 30);
        return db.insert("calls", null, v);
    }

    /**
     * A null where counts every row of the table.
     */
    long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(db, table, where);
    }

    /**
     * Matches only these exact paths, so a path with an extra segment such as "/contacts/5" maps
     * to null.
     */
    static String table(Uri uri) {
        String p = uri.getPath();
        return "/contacts".equals(p) ? "contacts" : "/data/phones".equals(p) ? "phones"
                : "/calls".equals(p) ? "calls" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String t = table(uri);
        // For an unknown path this returns an empty cursor that has only the requested columns,
        // instead of querying the database.
        return t == null ? new MatrixCursor(projection) : db.query(t, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI is the request URI with the new row id appended. Observers are notified
        // on that row URI.
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports zero rows changed and does not touch the database.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
