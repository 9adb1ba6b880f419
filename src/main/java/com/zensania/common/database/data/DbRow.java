/*
 * Holds a numbered row of cells; the constructor copies the list, so later changes to the caller's
 * list leave the row unchanged.
 */
package com.zensania.common.database.data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DbRow {
    public int index;
    public ArrayList<DbCell> cells = new ArrayList<>();

    public DbRow(int index, List<DbCell> cells) {
        this.index = index;
        this.cells = new ArrayList<>(cells);
    }
}
