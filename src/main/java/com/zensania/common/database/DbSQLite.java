/*
 * Opens a bundled SQLite database at the device path an IAppDb gives, checks that its stored
 * version reaches the target, and runs statements and queries on it. initialize is the only setter
 * of appDb and db, so it must run before copyFromAssets, execSQL or rawQuery.
 */
package com.zensania.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensania.common.database.data.DbQuery;
import com.zensania.common.utils.FileUtils;

public class DbSQLite {
    @SuppressWarnings("WeakerAccess")
    public static final int NOT_SET = -1;
    protected SQLiteDatabase db;
    private int version = NOT_SET;
    protected Context context;
    protected IAppDb appDb;
    private boolean initialized;

    public int getVersion() { return version; }
    public boolean isInitialized() { return initialized; }
    /**
     * With a target of 3, version 2 fails; NOT_SET (-1) fails any target of 0 or more.
     */
    public boolean isActualVersion() {
        return appDb != null && getVersion() >= appDb.getTargetVersion();
    }

    public DbSQLite(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getReadonlyDb(String path) {
        // Holds this instance's lock only while opening, not while the database is in use.
        synchronized (this) {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    protected SQLiteDatabase getReadWriteDb(String path) {
        synchronized (this) {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    @SuppressWarnings({"unused", "RedundantIfStatement"})
    public boolean initialize(IAppDb appDb) {
        this.appDb = appDb;
        try {
            db = getReadWriteDb(appDb.getSdPath(context));
            // Reads the version number stored in the database file itself.
            version = db.getVersion();
            initialized = true;
        } catch (Exception e) {
            initialized = false;
        }
        // A file that opens but is too old still counts as initialized, yet this returns false.
        if(!initialized || !isActualVersion()) return false;
        return true;
    }

    public void copyFromAssets() {
        FileUtils.Copy(context, appDb.getAssetsPath(), appDb.getSdPath(context));
    }

    public void execSQL(String query) {
        // A failed statement throws to the caller.
        db.execSQL(query);
    }

    public DbQuery rawQuery(String query) {
        return rawQuery(query, DbQuery.NORMAL);
    }

    public DbQuery rawQuery(String query, @SuppressWarnings("SameParameterValue") int readAll) {
        DbQuery ret = null;
        try {
            Cursor cursor = db.rawQuery(query, null);
            ret = new DbQuery(cursor, readAll);
            // Eager mode has already copied every row, so the cursor closes here; in DELAYED mode
            // the caller must close the DbQuery.
            if(readAll == DbQuery.NORMAL) cursor.close();
        } catch (Exception e) {
        }
        // Null when the query or the reading fails.
        return ret;
    }
}
