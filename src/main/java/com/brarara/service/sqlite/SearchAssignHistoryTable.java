/*
 * Records search keywords in the search_assign_history table, storing each distinct keyword once
 * and reading back the newest twenty by insertion id. Each public method opens the database
 * through DatabaseManager and closes it before returning.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 订单搜索历史
 */
public class SearchAssignHistoryTable extends SQLTable {

        /**
         * The instance is built when SearchHistoryHolder is first loaded, on the first call.
         */
        public static synchronized SearchAssignHistoryTable getInstance() {
            return SearchHistoryHolder.INSTANCE;
        }

        private SearchAssignHistoryTable() {

        }

        public static final String NAME = "search_assign_history";

        public static final class Columns {
            public static final String COLUMN_KEYWORD = "keyword";
        }

        private static final class SearchHistoryHolder {
            public static final SearchAssignHistoryTable INSTANCE = new SearchAssignHistoryTable();
        }

        @Override
        protected Map<String, String> getColumnMapping() {
            Map<String, String> mapping = new LinkedHashMap<String, String>();
            mapping.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            mapping.put(Columns.COLUMN_KEYWORD, "TEXT NOT NULL");
            return mapping;
        }

        @Override
        protected String getUniqueConstraint() {
            // _id is autoincremented and never put here, so inserts do not conflict on it.
            return "UNIQUE (_id) ON CONFLICT REPLACE";
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases coming from version 5, 6 or 7 get this table created during the upgrade;
            // other upgrades do nothing here.
            if(oldVersion == 5 || oldVersion == 6 || oldVersion == 7) {
                db.execSQL(this.toCreateQuery());
             }
        }

        public long insertSearchRecord(String keyword) {
            long id = 0;
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // This lookup is what keeps keywords unique, because the schema has no unique
            // constraint on keyword.
            Cursor mCursor = query(db, null, Columns.COLUMN_KEYWORD + "= ?", new String[]{keyword}, null);
            int count = mCursor.getCount();
            mCursor.close();
            // A keyword already stored is not inserted again and keeps its old _id, so searching
            // for it again does not move it up in the history; 0 is returned in that case.
            if (count == 0) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put(Columns.COLUMN_KEYWORD, keyword);
                id = insert(db, contentvalues);
            }
            DatabaseManager.getInstance().closeDatabase();
            return id;
        }

        /**
         * 取搜索历史记录
         *
         * @return 最多返回20条记录
         */
        @SuppressWarnings("resource")
        public ArrayList<String> getHistoryRecords() {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            ArrayList<String> keywordList = new ArrayList<String>();
            // Sorting by _id descending puts the newest inserts first, and LIMIT 20 caps the list
            // at twenty keywords.
            Cursor cursor = query(db, new String[]{Columns.COLUMN_KEYWORD}, null, null, "_id DESC LIMIT 20");
            while (cursor.moveToNext()) {
                keywordList.add(cursor.getString(0));
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            return keywordList;
        }

        /**
         * 删除所有历史记录
         */
        public void removeAllHistoryRecords() {
            // With a null selection, every stored keyword is deleted.
            delete(DatabaseManager.getInstance().openDatabase(), null, null);
            DatabaseManager.getInstance().closeDatabase();
        }

        @Override
        public String getName() {
            return NAME;
        }

    }
