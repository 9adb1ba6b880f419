/*
 * Exercises Scope on the bundled database: read marks in the random and favourites lists,
 * favourites shared across cached sessions, and unread-first ordering. The @Before loads
 * ScopeSvc.scope; stored builds a second Scope on a new connection from storedDb, so assertions on
 * it see only what was written to the database. Counts and writes land later than the calls that
 * cause them, so settle polls until the expected state appears.
 */
package com.zensania.funstories.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zensania.common.database.DbSQLite;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.model.logic.AppDb;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class ScopeTest extends AppTest {
    Scope scope;

    @Before
    public void scopeOfTheBundledDatabase() throws Exception {
        loadScope();
        scope = ScopeSvc.scope;
    }

    /** A second scope on a new connection: what the database holds. */
    DbSQLite storedDb() {
        DbSQLite db = new DbSQLite(app);
        // initialize must succeed, or every stored() assertion would read from a database that
        // failed to open.
        assertTrue(db.initialize(new AppDb()));
        return db;
    }

    Scope stored() {
        return new Scope(app, storedDb());
    }

    int readed(int type) {
        return scope.getCategory(type).readedRowsCount;
    }

    @Test
    public void readingInRandomAndFavouritesCountsOnceInTheRowsOwnCategoryUntilReset() throws Exception {
        scope.startReadSession(-1, 1);
        // Without the pref_readed_member preference, fetching a row leaves it unread and no count
        // moves.
        Row row = scope.getRow(-1, 0);
        assertFalse(row.isReaded);
        assertEquals(0, readed(-1) + readed(row.typeId));

        AppMgr.setPreferenceBool(app, "pref_readed_member", true);
        int type = row.typeId;
        scope.getRow(-1, 0);
        // Once the preference is on, fetching the row marks it read; the count rises later, so
        // settle waits for it.
        settle(() -> readed(type) == 1);
        // Fetching the same row a second time does not count it again: both counts stay at 1.
        scope.getRow(-1, 0);
        assertTrue(row.isReaded);
        assertEquals(1, readed(-1));
        assertEquals(1, readed(type));

        // other is a row id; as the assertions below bear out, row 1 is in category 1 and row 6 in
        // category 2, so the favourite always sits in a category other than type.
        int other = type == 1 ? 6 : 1;
        scope.setFavorite(other, true);
        scope.startReadSession(-2, 1);
        assertEquals(other, scope.getRow(-2, 0).id);
        settle(() -> readed(-2) == 1 && readed(other == 1 ? 1 : 2) == 1);

        // Each read's last write is its category's count.
        settle(() -> stored().getCategory(-1).readedRowsCount == 2);
        Scope stored = stored();
        assertEquals(1, (int) stored.getCategory(type).readedRowsCount);
        assertEquals(1, (int) stored.getCategory(other == 1 ? 1 : 2).readedRowsCount);
        assertEquals(2, (int) stored.getCategory(-1).readedRowsCount);
        assertEquals(1, (int) stored.getCategory(-2).readedRowsCount);
        assertTrue(stored.getRow(row.id).isReaded);
        assertTrue(stored.getRow(other).isReaded);

        // resetReadedAll brings every in-memory count touched here back to 0.
        scope.resetReadedAll();
        assertEquals(0, readed(-1) + readed(-2) + readed(type));
    }

    @Test
    public void favouritesMoveTheCountAndCachedRowsOfEverySession() {
        scope.startReadSession(1, 1);
        scope.startReadSession(-1, 1);
        // Fetching rows makes both sessions cache them, so setFavorite must update the cached
        // copies in category 1 and in the random list, not only the database.
        for (int i = 0; i < 5; i++) scope.getCategory(1).getRowByIndex(i);
        for (int i = 0; i < 18; i++) scope.getCategory(-1).getRowByIndex(i);

        scope.setFavorite(Arrays.asList(2, 7, 11), true);
        assertEquals(3, (int) scope.getCategory(-2).rowsCount);
        assertTrue(scope.getCategory(1).getRowById(2).isFavorite);
        assertTrue(scope.getCategory(-1).getRowById(7).isFavorite);
        assertFalse(scope.getCategory(-1).getRowById(3).isFavorite);

        scope.setFavorite(Arrays.asList(2, 11), false);
        assertEquals(1, (int) scope.getCategory(-2).rowsCount);
        assertFalse(scope.getCategory(1).getRowById(2).isFavorite);
        assertFalse(scope.getCategory(-1).getRowById(2).isFavorite);
        // The new connection sees only row 7 as a favourite after rows 2 and 11 are cleared.
        assertEquals(Arrays.asList(7), Scope.getFavoriteRowsIds(storedDb()));
    }

    @Test
    public void unreadRowsComeFirstAndTheCountIsStored() {
        AppMgr.setPreferenceBool(app, "pref_readed_member", true);
        // setReaded takes the row id and then its category: rows 1 and 2 are in category 1 and row
        // 7 is in category 2.
        scope.setReaded(1, 1, true);
        scope.setReaded(2, 1, true);
        scope.setReaded(7, 2, true);
        scope.startReadSession(1, 1);
        Category category = scope.getCategory(1);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 5; i++) order.append(category.getRowByIndex(i).isReaded ? 'r' : 'u');
        // In category 1's session the three unread rows come before the two read ones, and the
        // stored count of 2 needs no settle.
        assertEquals("uuurr", order.toString());
        assertEquals(2, (int) stored().getCategory(1).readedRowsCount);
    }
}
