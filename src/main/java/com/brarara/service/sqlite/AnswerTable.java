/*
 * Reads and deletes rows of an SQLite answer table through a lazily created singleton. Each row
 * holds a question, an assignment id, content and cache content, timestamps, a user id, a flag and
 * a type code. getColumnMapping and getUniqueConstraint describe the schema, and the unique clause
 * makes assignmentId unique with ON CONFLICT REPLACE. Each public operation opens the database
 * through DatabaseManager, runs one statement and calls closeDatabase before it returns.
 * getOfflineAnswers narrows queryAnswers to one user's rows with flag 0 and type 1. queryAnswers
 * turns each row into a JsonObject keyed by column name.
 */
package com.brarara.service.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnswerTable extends SQLTable {

    public static final String NAME = "answer";

    /**
     * INSTANCE is built when Holder is first initialized, which happens on the first getInstance
     * call, and JVM class initialization makes that happen once.
     */
    private static final class Holder {

        public static final AnswerTable INSTANCE = new AnswerTable();
    }

    public static synchronized AnswerTable getInstance() {
        return Holder.INSTANCE;
    }

    public enum Type {
        OFFLINE, TEMP, SAVE_HISTORY;
    }

    public static final int TYPE_OFFLINE = 1;

    public static final int TYPE_SAVE_HISTORY = 2;

    public static final int TYPE_TEMP = 0;

    /**
     * Values for the flag column; new rows default to FLAT_NORNAL (0), and getOfflineAnswers
     * returns only rows still at 0.
     */
    private static final int FLAT_NORNAL = 0;

    private static final int FLAT_EDIT = 1;

    private AnswerTable() {
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();

        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");

        map.put(Columns.COLUMN_TASK_QUESTION, "TEXT");

        map.put(Columns.COLUMN_ASSIGNMENT_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_ASSIGNMENT_CONTENT, "TEXT");

        map.put(Columns.COLUMN_ASSIGNMENTCACHE_CONTENT, "TEXT");

        // SQLite fills createTime with local-time text of the form YYYY-MM-DD HH:MM:SS, which is
        // why queryAnswers reads it with getString.
        map.put(Columns.COLUMN_CREATE_TIME, "TIMESTAMP DEFAULT (DATETIME('NOW','LOCALTIME'))");

        map.put(Columns.COLUMN_UPDATE_TIME, "TIMESTAMP");

        map.put(Columns.COLUMN_USER_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_FLAG, "INTEGER NOT NULL DEFAULT " + FLAT_NORNAL);

        map.put(Columns.COLUMN_TYPE, "INTEGER NOT NULL  DEFAULT " + TYPE_TEMP);

        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1,
            int paramInt2) {

    }

    @Override
    protected String getUniqueConstraint() {
        // With ON CONFLICT REPLACE, inserting a row whose assignmentId already exists replaces the
        // older row, so the table holds at most one answer per assignment across all users.
        return "UNIQUE (" + Columns.COLUMN_ASSIGNMENT_ID
                + ") ON CONFLICT REPLACE";
    }

    /**
     * Removes every row for the assignment whatever its user, and returns true only if at least
     * one row was deleted.
     */
    public boolean deleteAnswerByAssignmentId(long id) {
        long count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        count = delete(db, Columns.COLUMN_ASSIGNMENT_ID + "=?",
                new String[] {
                    String.valueOf(id)
                });

        DatabaseManager.getInstance().closeDatabase();
        return count > 0;
    }


    /**
     * Example: userId 42 binds the arguments to "42", "0", "1", so only that user's rows with flag
     * 0 and type TYPE_OFFLINE come back, highest assignmentId first.
     */
    public JsonArray getOfflineAnswers(long userId) {
        return queryAnswers(Columns.COLUMN_USER_ID + "=? AND "
                + Columns.COLUMN_FLAG + "=? AND " + Columns.COLUMN_TYPE + "=? ",
                new String[] {
                        String.valueOf(userId), String.valueOf(FLAT_NORNAL),
                        String.valueOf(TYPE_OFFLINE)});
    }


    /**
     * Projects nine data columns in a fixed order, so the cursor indices 0 to 8 read below must
     * match this array; _id is not returned.
     */
    private JsonArray queryAnswers(String selection, String[] selectionArgs) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = query(
                db,
                new String[] {Columns.COLUMN_TASK_QUESTION,
                        Columns.COLUMN_ASSIGNMENT_ID,
                        Columns.COLUMN_ASSIGNMENT_CONTENT,
                        Columns.COLUMN_ASSIGNMENTCACHE_CONTENT,
                        Columns.COLUMN_CREATE_TIME, Columns.COLUMN_UPDATE_TIME,
                        Columns.COLUMN_USER_ID, Columns.COLUMN_FLAG,
                        Columns.COLUMN_TYPE}, selection, selectionArgs,
                Columns.COLUMN_ASSIGNMENT_ID + " DESC");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty array is returned.
        c.moveToFirst();
        JsonArray array = new JsonArray();

        while (!c.isAfterLast()) {

            JsonObject obj = new JsonObject();
            String taskQuestion = c.getString(0);
            long asId = c.getLong(1);
            String asContent = c.getString(2);
            String asCacheContent = c.getString(3);
            String createTime = c.getString(4);
            long updateTime = c.getLong(5);
            long userId = c.getLong(6);
            int flat = c.getInt(7);
            int type = c.getInt(8);
            // Each property uses the column name as its key, so callers read the same names
            // defined in Columns.
            obj.addProperty(Columns.COLUMN_TASK_QUESTION, taskQuestion);
            obj.addProperty(Columns.COLUMN_ASSIGNMENT_ID, asId);
            obj.addProperty(Columns.COLUMN_ASSIGNMENT_CONTENT, asContent);
            obj.addProperty(Columns.COLUMN_ASSIGNMENTCACHE_CONTENT,
                    asCacheContent);
            obj.addProperty(Columns.COLUMN_CREATE_TIME, createTime);
            obj.addProperty(Columns.COLUMN_UPDATE_TIME, updateTime);
            obj.addProperty(Columns.COLUMN_USER_ID, userId);
            obj.addProperty(Columns.COLUMN_FLAG, flat);
            obj.addProperty(Columns.COLUMN_TYPE, type);
            array.add(obj);
            c.moveToNext();
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return array;
    }

    public static final class Columns extends BaseColumns {

        public static final String COLUMN_TASK_QUESTION = "taskQuestion";

        public static final String COLUMN_ASSIGNMENT_ID = "assignmentId";

        public static final String COLUMN_ASSIGNMENT_CONTENT = "assignmentContent";

        public static final String COLUMN_ASSIGNMENTCACHE_CONTENT = "assignmentCacheContent";

        public static final String COLUMN_CREATE_TIME = "createTime";

        public static final String COLUMN_UPDATE_TIME = "updateTime";

        public static final String COLUMN_USER_ID = "userId";

        public static final String COLUMN_FLAG = "flag";

        public static final String COLUMN_TYPE = "type";
    }
}
