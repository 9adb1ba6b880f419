/*
 * Simulates an upgrade: the bundled database is copied to the device path, given favourites 2 and
 * 9, read marks 1, 3 and 7 and a renamed category 1, then set to version 3. Loading the scope
 * replaces it with the bundled version 4, keeping the favourites and read marks and recomputing
 * counts, while category names come from the bundle. The marks are copied in later, so settle
 * waits for all three before the checks.
 */
package com.zensania.funstories.services;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.zensania.common.utils.FileUtils;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.logic.AppDb;

import org.junit.Test;

public class DatabaseUpdateTest extends AppTest {
    @Test
    public void olderDatabaseIsReplacedKeepingFavouritesAndReadMarks() throws Exception {
        AppDb appDb = new AppDb();
        FileUtils.Copy(app, appDb.getAssetsPath(), appDb.getSdPath(app));
        // try-with-resources closes the old connection before loadScope opens the file.
        try (SQLiteDatabase old = SQLiteDatabase.openDatabase(appDb.getSdPath(app), null, SQLiteDatabase.OPEN_READWRITE)) {
            old.execSQL("UPDATE data SET favorite = 1 WHERE id IN (?, ?)", new Object[] {2, 9});
            old.execSQL("UPDATE data SET readed = 1 WHERE id IN (?, ?, ?)", new Object[] {1, 3, 7});
            old.execSQL("UPDATE data_type SET name = ? WHERE id = ?", new Object[] {"Old name", 1});
            old.setVersion(3);
        }

        loadScope();
        settle(() -> stored("SELECT count(*) FROM data WHERE readed = 1") == 3);

        assertEquals(4, stored("PRAGMA user_version"));
        // The name comes from the new bundle, not the "Old name" written into the old copy.
        assertEquals("At school", ScopeSvc.scope.getCategory(1).name);
        assertEquals(2, stored("SELECT count(*) FROM data WHERE favorite = 1 AND id IN (?, ?)", "2", "9"));
        assertEquals(2, (int) ScopeSvc.scope.getCategory(Category.TYPEID_FAVORITES).rowsCount);
        // Rows 1 and 3 are in category 1 and row 7 in category 2, which gives read counts of 2 and
        // 1.
        assertEquals(2, (int) ScopeSvc.scope.getCategory(1).readedRowsCount);
        assertEquals(1, (int) ScopeSvc.scope.getCategory(2).readedRowsCount);
        // No category's stored count_readed may differ from the number of its rows marked read.
        assertEquals(0, stored("SELECT count(*) FROM data_type t WHERE count_readed != "
                + "(SELECT count(*) FROM data d WHERE d.type_id = t.id AND d.readed = 1)"));
    }
}
