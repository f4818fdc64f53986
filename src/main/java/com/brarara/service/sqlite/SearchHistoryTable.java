/*
 * Stores search keywords in the search_history table as a lazily created singleton, and gives the
 * SQLTable base the table's two columns. Each public operation opens the database through
 * DatabaseManager and runs one query, insert or delete through the inherited helpers. It then
 * closes any cursor and calls closeDatabase, so each openDatabase is matched by a closeDatabase.
 * Keywords are kept unique only by the lookup in insertSearchRecord, since the SQL unique
 * constraint covers _ID alone.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchHistoryTable extends SQLTable {

    public static synchronized SearchHistoryTable getInstance() {
        return SearchHistoryHolder.INSTANCE;
    }

    public static final String NAME = "search_history";

    private SearchHistoryTable() {
    }

    @Override
    protected String getUniqueConstraint() {
        return "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE";
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        // LinkedHashMap keeps the columns in the order they are put, with _ID first and the
        // keyword second.
        final Map<String, String> result = new LinkedHashMap<>();

        result.put(BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        result.put(Columns.COLUMN_KEYWORD, "TEXT NOT NULL");

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int thisVersion) {
    }

    /**
     * Inserts a keyword's record to database if it does not exist yet
     * @param keyword
     * @return  0 : Not inserted
     *          Non-Zero : New rowID
     */
    public long insertSearchRecord(final String keyword){
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long newRowId = 0;
        // The match uses SQLite's default case-sensitive comparison, so "Cat" and "cat" are stored
        // as separate keywords.
        final Cursor cursor = query(db, null, Columns.COLUMN_KEYWORD + "= ?",
                new String[] {keyword}, null);
        // Not exists, then insert to database
        if (cursor.getCount() == 0 ){
            ContentValues values = new ContentValues();
            values.put(Columns.COLUMN_KEYWORD, keyword);
            // A keyword that already exists is not inserted again, so it keeps its old _ID and
            // does not move to the front of getHistoryRecords.
            newRowId = insert(db, values);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return newRowId;
    }

    /**
     * Returns the 20 most recent keywords, newest first
     */
    public ArrayList<String> getHistoryRecords(){
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final ArrayList<String> returnStrings = new ArrayList<>();
        // The LIMIT is carried inside the order clause; with rows whose _ID runs from 1 to 25,
        // this returns the keywords of rows 25 down to 6.
        final Cursor cursor = query(db, new String[]{Columns.COLUMN_KEYWORD},  null, null,
                BaseColumns._ID +" DESC LIMIT 20");
        while(cursor.moveToNext()){
            final String keyword = cursor.getString(0);
            returnStrings.add(keyword);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return returnStrings;
    }

    /**
     * Remove all search history records
     */
    public void removeAllHistoryRecords(){
        delete(DatabaseManager.getInstance().openDatabase(), null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The JVM initializes this nested class on the first getInstance call, so the single instance
     * is built lazily and only once.
     */
    private static final class SearchHistoryHolder {
        public static final SearchHistoryTable INSTANCE = new SearchHistoryTable();
    }

    public static final class Columns {

        public static final String COLUMN_KEYWORD= "keyword";

    } // Columns

} // SearchHistoryTable
