/*
 * Holds one story category's counts as loaded from a database row, and can pass them between
 * screens as a Parcelable. A read session, started with a DbQuery, lazily loads rows by index and
 * caches them both by index and by id. Within a session, one row can be moved to index 0 through
 * makeFirst. Static sort reorders a list of categories in place by id, name, total count, unread
 * count or unread share.
 */
package com.zensania.funstories.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensania.common.database.data.DbQuery;
import com.zensania.common.database.data.DbRow;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category implements Parcelable {

    /**
     * Column order matches the cell indexes 0 to 3 read by the DbRow constructor.
     */
    public static final String DB_TEMPLATE = "id, name, count_rows, count_readed";
    /**
     * Negative ids mark the two pseudo categories, so the DEFAULT sort places them before normal
     * categories, with favorites (-2) first.
     */
    public static final int TYPEID_RANDOM = -1;
    public static final int TYPEID_FAVORITES = -2;
    public Integer typeId;
    public String name;
    public Integer rowsCount;
    public Integer readedRowsCount;
    public static final Creator CREATOR = new Creator() {
        @Override
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        @Override
        public Category[] newArray(int i) {
            return new Category[i];
        }
    };
    /**
     * These session fields stay null until startReadSession is called, and getRowByIndex returns
     * null until then.
     */
    private DbQuery sessionQuery;
    private Map<Integer, Row> sessionRowByIndexes;
    private Map<Integer, Row> sessionRowByIds;
    private Row pseudoFirstRow;
    private Row originalFirstRow;
    private int unreadedRowsCountOnSessionStart;

    public enum SortType {
        DEFAULT, DEFAULT_DESC, NAME, NAME_DESC, COUNT_TOTAL, COUNT_TOTAL_DESC, COUNT_UNREAD, COUNT_UNREAD_DESC, PERC_UNREAD, PERC_UNREAD_DESC
    }

    public Double getReadedRowsPercent() {
        // A zero read count short-circuits to 0, which also avoids 0/0 when the category is empty;
        // 3 read of 12 gives 0.25, and the unread share is 0.75.
        return readedRowsCount == 0 ? 0 : readedRowsCount.doubleValue() / rowsCount;
    }

    public Double getUnreadedRowsPercent() {
        return 1 - getReadedRowsPercent();
    }

    public Integer getUnreadedRowsCount() {
        return rowsCount - readedRowsCount;
    }

    public Integer getUnreadedRowsCountOnSessionStart() {
        return unreadedRowsCountOnSessionStart;
    }

    public boolean isRandom() {
        return typeId == TYPEID_RANDOM;
    }

    public boolean isFavorites() {
        return typeId == TYPEID_FAVORITES;
    }

    public boolean isNormal() {
        return !isRandom() && !isFavorites();
    }

    public boolean isReaded() {
        // Compares int values, because == on two Integer objects compares references for values
        // outside the small-integer cache.
        return readedRowsCount.intValue() == rowsCount.intValue();
    }

    public Category(DbRow row) {
        typeId = Integer.parseInt(row.cells.get(0).value);
        name = row.cells.get(1).value;
        rowsCount = Integer.parseInt(row.cells.get(2).value);
        readedRowsCount = Integer.parseInt(row.cells.get(3).value);
    }

    public Category setReadedRowsCount(int count) {
        readedRowsCount = count;
        return this;
    }

    public Category changeRowsCountReaded(int dif) {
        synchronized (this) {
            // Clamped to the range 0 to rowsCount; with 10 read of 12, +5 gives 12 and -15 gives
            // 0.
            readedRowsCount = Math.max(0, Math.min(readedRowsCount + dif, rowsCount));
        }
        return this;
    }

    public void makeFirst(Row r) {
        // Has effect only if index 0 has not been cached yet; startReadSession clears it, so call
        // this after starting the session.
        pseudoFirstRow = r;
    }


    public void startReadSession(DbQuery query) {
        pseudoFirstRow = null;
        originalFirstRow = null;
        sessionQuery = query;
        // Snapshot of the unread count, kept even as readedRowsCount changes during the session.
        unreadedRowsCountOnSessionStart = getUnreadedRowsCount();
        sessionRowByIds = new HashMap<>();
        sessionRowByIndexes = new HashMap<>();
    }

    // Rows are loaded lazily; a row promoted by makeFirst swaps places with the original first row
    public Row getRowByIndex(int index) {
        Row row = null;
        if (sessionRowByIndexes == null) {
            return null;
        }
        if (!sessionRowByIndexes.containsKey(index)) {
            // The query row is fetched even for index 0, so the displaced first row can still be
            // placed at the promoted row's natural index.
            row = new Row(sessionQuery.getRow(index)).setIndex(index);

            if (index == 0) {
                originalFirstRow = row;
                if (pseudoFirstRow != null) {
                    // Reindexes the promoted Row object itself to 0.
                    row = pseudoFirstRow.setIndex(index);
                }
            } else {
                if (originalFirstRow != null && pseudoFirstRow != null) {
                    if (pseudoFirstRow.id == row.id) {
                        // Example: promoted row id 7 normally sits at index 5; when index 5 loads
                        // and yields id 7, the original first row is shown there instead. The swap
                        // needs index 0 to have been loaded first.
                        row = originalFirstRow.setIndex(index);
                    }
                }
            }

            sessionRowByIds.put(row.id, row);
            sessionRowByIndexes.put(row.index, row);
        } else {
            row = sessionRowByIndexes.get(index);
        }
        return row;
    }

    public Row getRowById(int id) {
        // Only rows already loaded in the current session can be found by id.
        if (sessionRowByIds != null && sessionRowByIds.containsKey(id)) {
            return sessionRowByIds.get(id);
        }
        return null;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; session state is not parceled, so
     * a copy built here has no session.
     */
    public Category(Parcel parcel) {
        int[] ints = new int[3];
        parcel.readIntArray(ints);
        typeId = ints[0];
        rowsCount = ints[1];
        readedRowsCount = ints[2];
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The three Integer fields are unboxed here.
        parcel.writeIntArray(new int[]{typeId, rowsCount, readedRowsCount});
        parcel.writeString(name);
    }

    public static void sort(List<Category> list, Category.SortType sortType) {
        // Sorts the given list in place; each *_DESC type uses a comparator with its arguments
        // swapped.
        switch (sortType) {
            case DEFAULT:
                Collections.sort(list, new DefaultComparator());
                break;
            case DEFAULT_DESC:
                Collections.sort(list, new DefaultDescComparator());
                break;
            case NAME:
                Collections.sort(list, new NameComparator());
                break;
            case NAME_DESC:
                Collections.sort(list, new NameDescComparator());
                break;
            case COUNT_TOTAL:
                Collections.sort(list, new CountTotalComparator());
                break;
            case COUNT_TOTAL_DESC:
                Collections.sort(list, new CountTotalDescComparator());
                break;
            case COUNT_UNREAD:
                Collections.sort(list, new CountUnreadComparator());
                break;
            case COUNT_UNREAD_DESC:
                Collections.sort(list, new CountUnreadDescComparator());
                break;
            case PERC_UNREAD:
                Collections.sort(list, new PercUnreadComparator());
                break;
            case PERC_UNREAD_DESC:
                Collections.sort(list, new PercUnreadDescComparator());
                break;
        }
    }

    private static class PercUnreadDescComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            // Compares Double unread shares, so categories with an equal share keep their relative
            // order under Collections.sort.
            return c2.getUnreadedRowsPercent().compareTo(c1.getUnreadedRowsPercent());
        }
    }

    private static class PercUnreadComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.getUnreadedRowsPercent().compareTo(c2.getUnreadedRowsPercent());
        }
    }

    private static class CountUnreadDescComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c2.getUnreadedRowsCount().compareTo(c1.getUnreadedRowsCount());
        }
    }

    private static class CountUnreadComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.getUnreadedRowsCount().compareTo(c2.getUnreadedRowsCount());
        }
    }

    private static class CountTotalDescComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c2.rowsCount.compareTo(c1.rowsCount);
        }
    }

    private static class CountTotalComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.rowsCount.compareTo(c2.rowsCount);
        }
    }

    private static class NameDescComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c2.name.compareTo(c1.name);
        }
    }

    private static class NameComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.name.compareTo(c2.name);
        }
    }

    private static class DefaultDescComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            // Reverse of DefaultComparator, putting the highest type id first and the pseudo
            // categories last.
            return c2.typeId.compareTo(c1.typeId);
        }
    }

    private static class DefaultComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.typeId.compareTo(c2.typeId);
        }
    }

}
