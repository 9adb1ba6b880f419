/*
 * Checks that a database file already at the target version is kept as it is: the test copies the
 * bundled database to the device path, confirms its version, edits a row and a category directly,
 * then loads the scope and expects those edits back.
 */
package com.zensania.funstories.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zensania.common.utils.FileUtils;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.model.logic.AppDb;

import org.junit.Test;

public class ScopeSvcTest extends AppTest {
    @Test
    public void currentVersionFileIsKeptAsItIs() throws Exception {
        AppDb appDb = new AppDb();
        String path = appDb.getSdPath(app);
        FileUtils.Copy(app, appDb.getAssetsPath(), path);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(appDb.getTargetVersion(), db.getVersion());
        db.execSQL("UPDATE data SET favorite = 1, readed = 1 WHERE id = ?", new Object[] {9});
        db.execSQL("UPDATE data_type SET name = ?, count_readed = 1 WHERE id = ?", new Object[] {"Pets", 2});
        // Closing first puts the edits on disk before the scope opens the same file.
        db.close();

        loadScope();

        assertEquals("Pets", ScopeSvc.scope.getCategory(2).name);
        assertEquals(1, (int) ScopeSvc.scope.getCategory(2).readedRowsCount);
        // Row 9, marked favourite above, is what this count of one reflects.
        assertEquals(1, (int) ScopeSvc.scope.getCategory(-2).rowsCount);
        assertTrue(ScopeSvc.scope.getRow(9).isFavorite);
    }
}
