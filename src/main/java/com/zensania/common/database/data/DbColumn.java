/*
 * Pairs a result column's zero-based position with its name as the cursor reports them.
 */
package com.zensania.common.database.data;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DbColumn {
    public int index;
    public String name;

    public DbColumn(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
