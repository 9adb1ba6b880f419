/*
 * Holds one result cell's value as the text DbQuery reads from the cursor.
 */
package com.zensania.common.database.data;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DbCell {
    public String value;
    public DbCell(String value) {
        this.value = value;
    }
}
