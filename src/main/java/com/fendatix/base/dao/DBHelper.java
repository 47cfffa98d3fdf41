/*
 * A single SQLiteOpenHelper over the application context, holding one user info table. Each write
 * method opens the writable database, does one operation and closes it in a finally block, so no
 * handle outlives a call. Raising DB_VERSION makes onUpgrade drop the table and create it empty.
 */
package com.fendatix.base.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendatix.corelib.CoreApplication;

import java.util.ArrayList;

/**
 * The app database. Table userInfoTable has one text column per public field of LoginModel
 * (with BaseModel's time and _id), so rows read back into that model.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "evpop.db";
    private static final int DB_VERSION = 1;

    /**
     * Created lazily by getInstance; the first call captures whatever
     * CoreApplication.getCoreApplication() returns at that moment.
     */
    private static DBHelper dbHelper;

    private DBHelper() {
        super(CoreApplication.getCoreApplication(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads calling first at the same time cannot each build a helper.
     */
    public static synchronized DBHelper getInstance() {
        if (dbHelper == null) {
            dbHelper = new DBHelper();
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE userInfoTable (time TEXT, _id TEXT, csmId TEXT, token TEXT, mobile TEXT,"
                + " header TEXT, nickname TEXT, balance TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are lost on any version increase; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS userInfoTable");
        onCreate(db);
    }

    public void closeDatabase(SQLiteDatabase db) {
        // Null or already closed databases are skipped, so closing twice does no harm.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the new row id, or -1 when SQLite refuses the row. The finally block closes
            // the database even when the insert throws.
            return db.insert(table, nullColumnHack, values);
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Inserts all rows in one transaction.
     *
     * @return true when every row was inserted; otherwise none is kept
     */
    public boolean insert(String table, String nullColumnHack, ArrayList<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                // Returning inside the try skips setTransactionSuccessful, so endTransaction rolls
                // back. With three rows and a failing second row, the first is undone and the
                // third is never tried. An empty list commits nothing and returns true.
                if (db.insert(table, nullColumnHack, row) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            // The transaction must end before the database is closed.
            db.endTransaction();
            closeDatabase(db);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the number of rows removed; a null whereClause removes every row.
            return db.delete(table, whereClause, whereArgs);
        } finally {
            closeDatabase(db);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the number of rows changed, 0 when none match.
            return db.update(table, values, whereClause, whereArgs);
        } finally {
            closeDatabase(db);
        }
    }
}
