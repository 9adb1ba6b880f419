/*
 * Tests DbSQLite against small SQLite files written to the cache folder. open creates a table t
 * with numbered rows, stamps the file's version and points DbSQLite at that file through an IAppDb
 * whose target version is 4. It then checks what initialize returns. The tests cover full and
 * delayed queries, failing statements, and files that are too old or missing.
 */
package com.zensania.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zensania.common.database.data.DbQuery;
import com.zensania.funstories.AppTest;

import org.junit.Test;

import java.io.File;

public class DbSQLiteTest extends AppTest {
    /** A database of the given version with rows 1..n, or a missing file if n is negative. */
    DbSQLite open(int version, int n, boolean expected) {
        File file = new File(app.getCacheDir(), "test" + version + ".db");
        if (n >= 0) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE t (id INTEGER, name TEXT)");
            for (int i = 1; i <= n; i++) db.execSQL("INSERT INTO t VALUES (?, ?)", new Object[] {i, "n" + i});
            // setVersion writes the file's user version, which DbSQLite compares with the target
            // version of 4.
            db.setVersion(version);
            db.close();
        }
        DbSQLite db = new DbSQLite(app);
        // Going by the cases below, initialize returns true for files of version 4 or 5 and false
        // for a version 3 file or a missing file.
        assertEquals(expected, db.initialize(new IAppDb() {
            public String getFileFolderName() { return ""; }
            public String getFileName() { return file.getName(); }
            public String getAssetsPath() { return ""; }
            public String getSdPath(Context context) { return file.getPath(); }
            public int getTargetVersion() { return 4; }
        }));
        return db;
    }

    @Test
    public void normalQueryCopiesAllRowsDelayedReadsUntilTheEnd() throws Exception {
        DbSQLite db = open(4, 3, true);
        // A normal query copies every row into rows, and getRow is 0-based: index 2 is the third
        // row, "n3".
        DbQuery normal = db.rawQuery("SELECT id, name FROM t ORDER BY id");
        assertEquals(3, normal.rows.size());
        assertEquals("n3", normal.getRow(2).cells.get(1).value);

        // DELAYED leaves rows null, knows only rowsCount and reads each row on demand; with the
        // DESC order, index 1 is n2, and index 0 has id "3" because cells hold text.
        DbQuery delayed = db.rawQuery("SELECT id, name FROM t ORDER BY id DESC", DbQuery.DELAYED);
        assertNull(delayed.rows);
        assertEquals(3, delayed.rowsCount);
        assertEquals("n2", delayed.getRow(1).cells.get(1).value);
        assertEquals("3", delayed.getRow(0).cells.get(0).value);
        // An index equal to rowsCount gives null rather than an exception.
        assertNull(delayed.getRow(3));
        delayed.close();
        try {
            delayed.getRow(0);
            fail("a closed query reads no rows");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void badSqlAndMissingOrOldFiles() {
        DbSQLite db = open(5, 0, true);
        assertTrue(db.isActualVersion());
        // The two calls fail differently: a failing query returns null, while a failing execSQL
        // throws to the caller.
        assertNull(db.rawQuery("SELECT nothing FROM nowhere"));
        try {
            db.execSQL("INSERT INTO nowhere VALUES (1)");
            fail("a failed statement reaches the caller");
        } catch (SQLiteException expected) {
        }
        // An empty table still gives a query object, one that reports isEmpty.
        assertTrue(db.rawQuery("SELECT id FROM t").isEmpty());

        // Version 3 is below the target of 4: the file opens, but it is not the current version,
        // and getVersion reports the file's own number.
        DbSQLite old = open(3, 0, false);
        assertTrue(old.isInitialized());
        assertFalse(old.isActualVersion());
        assertEquals(3, old.getVersion());

        // A negative n skips creating the file.
        DbSQLite missing = open(4, -1, false);
        assertFalse(missing.isInitialized());
        assertFalse(missing.isActualVersion());
    }
}
