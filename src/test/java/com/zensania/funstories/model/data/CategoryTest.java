/*
 * Checks Category sorting on every key in both directions, the read and unread fractions of an
 * empty category, clamping of the read counter, and how making a row first reorders a read
 * session. category builds a Category from a DbRow whose four cells are, in order, id, name, row
 * count and read count; sorted sorts the list in place and returns the first letter of each name,
 * so a whole order fits in one short string.
 */
package com.zensania.funstories.model.data;

import static org.junit.Assert.assertEquals;


import com.zensania.common.database.data.DbCell;
import com.zensania.common.database.data.DbRow;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryTest extends AppTest {
    static Category category(int id, String name, int rows, int readed) {
        return new Category(new DbRow(0, Arrays.asList(new DbCell("" + id), new DbCell(name),
                new DbCell("" + rows), new DbCell("" + readed))));
    }

    static String sorted(List<Category> list, Category.SortType type) {
        // Sorts the caller's list in place, so each assertion starts from the previous order; no
        // two categories tie on any key, so the result depends only on the key.
        Category.sort(list, type);
        StringBuilder ret = new StringBuilder();
        for (Category c : list) ret.append(c.name.charAt(0));
        return ret.toString();
    }

    @Test
    public void sortsByEveryKeyBothWays() {
        // Every key and direction gives another order of the four.
        List<Category> list = new ArrayList<>(Arrays.asList(category(1, "Alpha", 10, 5),
                category(3, "Bravo", 4, 1), category(-1, "Charlie", 20, 16), category(2, "Delta", 12, 11)));
        // DEFAULT goes by id: Charlie -1, Alpha 1, Delta 2, Bravo 3.
        assertEquals("CADB", sorted(list, Category.SortType.DEFAULT));
        assertEquals("BDAC", sorted(list, Category.SortType.DEFAULT_DESC));
        assertEquals("ABCD", sorted(list, Category.SortType.NAME));
        assertEquals("DCBA", sorted(list, Category.SortType.NAME_DESC));
        // Unread counts are Alpha 5, Bravo 3, Charlie 4 and Delta 1, which gives the COUNT_UNREAD
        // order DBCA.
        assertEquals("BADC", sorted(list, Category.SortType.COUNT_TOTAL));
        assertEquals("CDAB", sorted(list, Category.SortType.COUNT_TOTAL_DESC));
        assertEquals("DBCA", sorted(list, Category.SortType.COUNT_UNREAD));
        assertEquals("ACBD", sorted(list, Category.SortType.COUNT_UNREAD_DESC));
        // Unread fractions are Delta 1/12, Charlie 4/20, Alpha 5/10 and Bravo 3/4.
        assertEquals("DCAB", sorted(list, Category.SortType.PERC_UNREAD));
        assertEquals("BACD", sorted(list, Category.SortType.PERC_UNREAD_DESC));
    }

    @Test
    public void readFractionOfEmptyCategoryAndClampedCounter() {
        Category empty = category(5, "Empty", 0, 0);
        // A category with no rows reports 0 read and 1 unread rather than dividing by zero.
        assertEquals(0.0, empty.getReadedRowsPercent(), 0);
        assertEquals(1.0, empty.getUnreadedRowsPercent(), 0);

        Category c = category(6, "Ten", 10, 9);
        // changeRowsCountReaded returns the category itself, so it chains: 9 + 3 stops at the 10
        // rows, and 10 - 20 stops at 0.
        assertEquals(10, (int) c.changeRowsCountReaded(3).readedRowsCount);
        assertEquals(0, (int) c.changeRowsCountReaded(-20).readedRowsCount);
    }

    @Test
    public void promotedRowComesFirstAndTheFirstTakesItsSlot() throws Exception {
        loadScope();
        Scope scope = ScopeSvc.scope;
        scope.startReadSession(1, 1);
        // With no rows read, the bundled session of category 1 starts with ids 1 to 5; after
        // making row 4 first, row 4 takes index 0 and row 1 moves to row 4's old slot 3, and each
        // row's index field matches its new position.
        scope.makeFirst(1, 4);

        Category category = scope.getCategory(1);
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            Row row = category.getRowByIndex(i);
            assertEquals(i, row.index);
            ids[i] = row.id;
        }
        assertEquals("[4, 2, 3, 1, 5]", Arrays.toString(ids));
        assertEquals(3, category.getRowById(1).index);
    }
}
