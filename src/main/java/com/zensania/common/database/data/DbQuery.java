/*
 * Wraps a cursor's result in one of two ways. Eagerly, it copies every column and row into lists
 * at construction. Lazily, it reads a column or row from the open cursor on each request. The
 * setted flag picks which path getColumn and getRow take.
 */
package com.zensania.common.database.data;

import android.database.Cursor;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class DbQuery {
    public static final int NORMAL = 0;
    public static final int DELAYED = 1;

    private Cursor cursor;
    private boolean setted;

    public int rowsCount;
    public int columnsCount;
    public ArrayList<DbColumn> columns;
    public ArrayList<DbRow> rows;

    /**
     * The lists exist only after reset, so in DELAYED mode this needs reset first.
     */
    public boolean isEmpty() {
        return rows.size() <= 0;
    }

    public DbQuery(Cursor cursor, int readAll) {
        this.cursor = cursor;
        rowsCount = cursor.getCount();
        columnsCount = cursor.getColumnCount();
        if(readAll == NORMAL) reset();
    }

    public void reset() {
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();
        for(int ci = 0; ci < columnsCount; ci++) {
            columns.add(new DbColumn(ci, cursor.getColumnName(ci)));
        }
        int ri = 0;
        // moveToFirst rewinds the cursor, so reset can rebuild the lists while the cursor is open;
        // an empty result skips the loop.
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ArrayList<DbCell> cells = new ArrayList<>();
            for (int ci = 0; ci < columnsCount; ci++) {
                cells.add(new DbCell(cursor.getString(ci)));
            }
            rows.add(new DbRow(ri++, cells));
        }
        setted = true;
    }

    public DbColumn getColumn(int index) {
        return setted ? columns.get(index) : new DbColumn(index, cursor.getColumnName(index));
    }

    public DbRow getRow(int index) {
        DbRow row;
        if(setted) row = rows.get(index);
        else {
            cursor.moveToPosition(index);
            // Past the end, moveToPosition leaves the cursor after the last row, so with rowsCount
            // 3, getRow(3) gives null here, while eager mode throws from rows.get.
            if(cursor.isAfterLast()) return null;
            ArrayList<DbCell> cells = new ArrayList<>();
            for (int ci = 0; ci < columnsCount; ci++) {
                cells.add(new DbCell(cursor.getString(ci)));
            }
            row = new DbRow(index, cells);
        }
        return row;
    }

    public  void close() {
        if(cursor != null) cursor.close();
    }
}
