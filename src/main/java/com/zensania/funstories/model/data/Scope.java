/*
 * Keeps the app's categories in memory, keyed by type id, and keeps their read and favorite counts
 * in step with the data and data_type tables. The constructor loads one Category per data_type
 * row, then adds favorites and random categories whose counts come from the tables and from the
 * loaded categories. Update methods write the tables and adjust cached counts and rows. A read
 * session is started per category with a query ordered by preference, and rows fetched through
 * getRow(type, index) are marked read in the background when the pref_readed_member preference is
 * on.
 */
package com.zensania.funstories.model.data;

import android.content.Context;

import com.zensania.common.database.DbSQLite;
import com.zensania.common.database.data.DbCell;
import com.zensania.common.database.data.DbQuery;
import com.zensania.common.database.data.DbRow;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  Scope {

    public static final int READER_APPLICATION = 1;
    public static final int READER_SERVICE = 2;

    private Context context;
    private DbSQLite db;
    /**
     * Holds the data_type categories plus the favorites and random entries; getCategory looks up
     * by type id and getCategories filters the values.
     */
    private Map<Integer, Category> categoriesByTypeId;
    /**
     * Set by startReadSession to the type whose session was started last.
     */
    private int currentReadCategoryId;
    private int currentReaderId;

    public int getCurrentReadCategoryId(){
        return currentReadCategoryId;
    }

    public int getCurrentReaderId(){
        return currentReaderId;
    }

    public void setCurrentReaderId(int id){
        this.currentReaderId = id;
    }

    public Category getCategory(int id) {
        return this.categoriesByTypeId.get(id);
    }

    public ArrayList<Category> getCategories() {
        return getCategories(false);
    }

    /**
     * Returns a new list on each call, in HashMap order; unless needAll is set, only categories
     * whose isNormal() is true are kept.
     */
    public ArrayList<Category> getCategories(boolean needAll) {
        ArrayList<Category> list = new ArrayList<>(this.categoriesByTypeId.values());

        if (!needAll) {
            ArrayList<Category> normalCategories = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isNormal()) {
                    normalCategories.add(list.get(i));
                }
            }

            list = normalCategories;
        }

        return list;
    }

    /**
     * The favorites and random entries are built from synthetic DbRows in the same four-column
     * order as the data_type query, so the same Category constructor reads them. They are added
     * after the data_type categories, so getTotalRowsCount and getTotalRowsCountReaded already
     * have those to sum.
     */
    public Scope(Context context, DbSQLite db) {
        this.context = context;
        this.db = db;
        this.categoriesByTypeId = new HashMap<>();

        DbQuery query = this.db.rawQuery("SELECT id, name, count_rows, count_readed FROM data_type");

        for (DbRow row : query.rows) {
            Category category = new Category(row);
            this.categoriesByTypeId.put(category.typeId, category);
        }

        // Favorite
        this.categoriesByTypeId.put(Category.TYPEID_FAVORITES, new Category(new DbRow(0, Arrays.asList(
                new DbCell[]{ new DbCell(Integer.toString(Category.TYPEID_FAVORITES)),
                        new DbCell(AppMgr.getString(context,R.string.cat_favorites_name)),
                        new DbCell(Integer.toString(getFavoriteRowsCount())),
                        new DbCell(Integer.toString(getFavoriteReadedRowsCount()))
                }
        ))));

        // Random
        this.categoriesByTypeId.put(Category.TYPEID_RANDOM, new Category(new DbRow(0, Arrays.asList(
                new DbCell[]{ new DbCell(Integer.toString(Category.TYPEID_RANDOM)),
                        new DbCell(AppMgr.getString(context, R.string.cat_random_name)),
                        new DbCell(Integer.toString(getTotalRowsCount())),
                        new DbCell(Integer.toString(getTotalRowsCountReaded()))
                }
        ))));

    }

    /**
     * Looks only at categories that pass isNormal(), stopping at the first with a read count above
     * zero.
     */
    public boolean haveReadedRows() {

        boolean have = false;

        for (Category category : getCategories()) {
            if (category.readedRowsCount > 0) {
                have = true;
                break;
            }
        }

        return have;
    }

    /**
     * Sums the cached rowsCount of categories that pass isNormal(); no database query is made.
     */
    public int getTotalRowsCount() {

        int count = 0;

        for (Category category : getCategories()) {
            count += category.rowsCount;
        }

        return count;
    }

    /**
     * Same sum over cached read counts.
     */
    public int getTotalRowsCountReaded() {

        int count = 0;

        for (Category category : getCategories()) {
            count += category.readedRowsCount;
        }

        return count;
    }

    /**
     * Counts favorite rows straight from the table; any failure, from the query to parsing the
     * single count cell, yields 0.
     */
    public int getFavoriteRowsCount() {
        int count = 0;
        try {
            DbQuery query = this.db.rawQuery("SELECT count(*) FROM data WHERE favorite = 1");
            count = Integer.parseInt(query.rows.get(0).cells.get(0).value);
        } catch (Exception e) { }

        return count;
    }

    public int getFavoriteReadedRowsCount() {

        int count = 0;
        try {
            DbQuery query = this.db.rawQuery("SELECT count(*) FROM data WHERE favorite = 1 AND readed = 1");
            count = Integer.parseInt(query.rows.get(0).cells.get(0).value);
        } catch (Exception e) { }

        return count;

    }

    /**
     * Needs no Scope instance; returns the ids of favorite rows, or those gathered before a
     * failure.
     */
    public static ArrayList<Integer> getFavoriteRowsIds(DbSQLite db) {

        ArrayList<Integer> ids = new ArrayList<>();
        try {
            DbQuery query = db.rawQuery("SELECT id FROM data WHERE favorite = 1");

            for (int i = 0; i < query.rows.size(); i++) {
                ids.add(Integer.parseInt(query.rows.get(i).cells.get(0).value));
            }
        } catch (Exception e) { }

        return ids;
    }

    /**
     * Groups ids of read rows by type id: read rows 4 and 9 of type 2 give {2: [4, 9]}. Each row
     * is parsed through Row(DbRow), hence DB_TEMPLATE columns; a failure returns whatever was
     * grouped before it.
     */
    public static Map<Integer, List<Integer>> getReadedRowsData(DbSQLite db) {

        Map<Integer, List<Integer>> rowsByType = new HashMap<>();
        try {

            DbQuery query = db.rawQuery("SELECT " + Row.DB_TEMPLATE + " FROM data WHERE readed = 1");

            for (int i = 0; i < query.rows.size(); i++) {
                Row row = new Row(query.rows.get(i));

                if (!rowsByType.containsKey(row.typeId)){
                    rowsByType.put(row.typeId, new ArrayList<Integer>());
                }
                rowsByType.get(row.typeId).add(row.id);
            }

        } catch (Exception e) { }

        return rowsByType;
    }

    public void setFavorite(final int id, final boolean value) {
        // Wraps the id in a one-element list through an anonymous ArrayList subclass.
        setFavorite(new ArrayList<Integer>(){{add(id);}}, value);
    }

    /**
     * Builds one UPDATE whose WHERE joins the ids with OR: ids [3, 8] and true give UPDATE data
     * SET favorite = 1 WHERE id = 3 OR id = 8.
     */
    public void setFavorite(List<Integer> ids, boolean value) {

        try {

            String query = "UPDATE data SET favorite = " + (value ? 1 : 0) + " WHERE ";

            for (int i = 0; i < ids.size(); i++) {
                query += "id = " + String.valueOf(ids.get(i));
                if (i < ids.size() - 1) {
                    query += " OR ";
                }
            }

            this.db.execSQL(query);

            Category category = getCategory(Category.TYPEID_FAVORITES);
            // The favorites count moves by one per id passed, without checking each row's previous
            // flag: three ids set to false give -3.
            category.rowsCount += (value ? 1 : -1) * ids.size();

            // Rows already cached in any category, favorites and random included, get the new flag
            // so lists in memory agree with the table.
            for (Category cat : getCategories(true)) {
                for (int id : ids) {
                    Row row = cat.getRowById(id);
                    if (null != row) {
                        row.setFavorite(value);
                    }
                }
            }

        } catch (Exception e) { }
    }

    public void setReaded(final int id, final int type,boolean value) {
        setReaded(new HashMap<Integer, List<Integer>>(){{put(type, Arrays.asList(id));}}, value);
    }

    /**
     * Per type, shifts that category's read count by the number of ids and writes the new count to
     * data_type; then one UPDATE flags all ids. {3: [10, 11]} with true adds 2 to type 3 and runs
     * UPDATE data SET readed = 1 WHERE id = 10 OR id = 11.
     */
    public void setReaded(Map<Integer,List<Integer>> ids,boolean value){
        try {
            List<Integer> updatedRows = new ArrayList<>();

            for (int type:ids.keySet()){
                List<Integer> items=ids.get(type);
               Category category=this.getCategory(type).changeRowsCountReaded((value?1:-1)*items.size());
               this.db.execSQL("UPDATE data_type SET count_readed = " + category.readedRowsCount + " WHERE id = " + type);
               updatedRows.addAll(items);
            }

            String query = "UPDATE data SET readed = " + (value ? 1 : 0) + " WHERE ";
            for (int i = 0; i < updatedRows.size(); i++) {
                query += "id = " + String.valueOf(updatedRows.get(i));
                if (i < updatedRows.size() - 1) {
                  query += " OR ";
                }
            }

            this.db.execSQL(query);

        } catch (Exception e) { }

    }

    /**
     * Loads one row by id from the table; returns null when no row matches or the query fails.
     */
    public Row getRow(int rowId) {

        try {

            DbQuery query = this.db.rawQuery("SELECT " + Row.DB_TEMPLATE + " FROM data WHERE id = " + rowId);

            if (query.rows.size() > 0) {
                return new Row(query.rows.get(0));
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * A rowId of -1 means there is no row to move.
     */
    public void makeFirst(int type, int rowId) {

        if (rowId != -1) {
            Category category = getCategory(type);
            category.makeFirst(getRow(rowId));
        }
    }

    public void startReadSession(int type,int readerId) {

        boolean useReaded = AppMgr.getPreferenceBool(context, "pref_readed_member");
        // With the preference on, favorites use WHERE favorite = 1 ORDER BY readed, random uses
        // ORDER BY readed, RANDOM (), and type 5 uses WHERE type_id = 5 ORDER BY readed; unread
        // rows, stored as 0, sort first. With it off the readed ordering is dropped.
        String query = "SELECT " + Row.DB_TEMPLATE + " FROM data " +
                (type == Category.TYPEID_FAVORITES ?
                        "WHERE favorite = 1" + (useReaded ? " ORDER BY readed" : "") :
                        (type == Category.TYPEID_RANDOM ?
                                "ORDER BY " + (useReaded ? "readed, " : "") + "RANDOM ()" :
                                "WHERE type_id = " + type +
                                        (useReaded ? " ORDER BY readed" : ""))
                );

        Category category = getCategory(type);
        category.startReadSession(this.db.rawQuery(query, DbQuery.DELAYED));
        // Recorded only after the category has been handed its query.
        currentReadCategoryId = type;
        setCurrentReaderId(readerId);
    }

    public Row getRow(int type, int index) {
        Category category = getCategory(type);
        return readRow(category, category.getRowByIndex(index));
    }

    /**
     * The flag on the returned row is set on the calling thread right away, while counts and
     * tables are written on a new thread; later calls with the same Row object see it read and
     * skip the block.
     */
    private Row readRow(Category category, final Row row) {
        if (AppMgr.getPreferenceBool(context, "pref_readed_member") && !row.isReaded) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // One read at a time, so no count is lost and the last write holds the
                    // newest count.
                    synchronized (Scope.this) {
                        category.changeRowsCountReaded(1);
                        int count = category.readedRowsCount;

                        // Favorites and random are not rows of data_type. The persisted count must
                        // come from the row's own type category, keyed by row.typeId.
                        if (!category.isNormal()) {
                            Category originCategory = getCategory(row.typeId);
                            originCategory.changeRowsCountReaded(1);
                            count = originCategory.readedRowsCount;
                        }

                        try {
                            db.execSQL("UPDATE data SET readed = 1 WHERE id = " + row.id);
                            db.execSQL("UPDATE data_type SET count_readed = " + count + " WHERE id = " + row.typeId);
                        } catch (Exception e) { }
                    }
                }
            }).start();

            row.setReaded(true);
        }
        return row;
    }

    /**
     * Does nothing unless a normal category has reads. Clears read flags in both tables, then
     * zeroes every category's cached count, favorites and random included; if a statement fails,
     * cached counts stay as they were.
     */
    public void resetReadedAll() {
        if (haveReadedRows()) {
            try {
                db.execSQL("UPDATE data SET readed = 0 WHERE readed = 1");
                db.execSQL("UPDATE data_type SET count_readed = 0 WHERE count_readed != 0");

                for (Category category : getCategories(true)) {
                    category.setReadedRowsCount(0);
                }
            } catch (Exception e) { }
        }
    }
}
