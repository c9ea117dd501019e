/*
 * SQLite helper for a single calllog table in calllog.db, reached through the shared instance that
 * getDb creates on first call. That instance is built with Runtimes' application context, so getDb
 * needs Runtimes.onCreate to have run. createlog writes one row for each CallLogEntity.
 */
package com.selroria.ipcall750.record;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selroria.ipcall750.main.Runtimes;

/**
 * The app's own SQLite record of the calls it places.
 */
public class CallLogDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "calllog.db";
    static final int DB_VERSION = 1;
    static final String TABLE = "calllog";

    static CallLogDbHelper sDb;

    CallLogDbHelper() {
        super(Runtimes.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized, so two threads can't each create an instance.
     */
    public static synchronized CallLogDbHelper getDb() {
        if (sDb == null) {
            sDb = new CallLogDbHelper();
        }
        return sDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, number TEXT, date TEXT, cid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost when DB_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void createlog(CallLogEntity log) {
        ContentValues values = new ContentValues();
        values.put("name", log.mName);
        values.put("number", log.mNumber);
        values.put("date", log.mDate);
        values.put("cid", log.mCid);
        // getWritableDatabase opens or creates the file on first use; the new _id is not passed
        // back to the caller.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
