/*
 * Stores each assignment's content, cache content and question text in an SQLite table through a
 * lazily created singleton. Reads and updates match rows by both assignmentId and userId. The
 * unique clause covers assignmentId alone, so an insert with an existing id replaces that row
 * whatever its user. Every public method opens the database via DatabaseManager, runs one
 * statement, and closes it before returning. Lookups come back as a boolean or a JsonObject, and
 * updates return the base helper's result unchanged.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssignmentTable extends SQLTable {

    public static final String NAME = "assignment";

    public static final class Columns {

        public static final String COLUMN_ASSIGNMENT_ID = "assignmentId";

        public static final String COLUMN_USER_ID = "userId";

        public static final String COLUMN_ASSIGNMENT_QUESTION = "assignmentQuestion";

        public static final String COLUMN_ASSIGNMENT_CONTENT = "assignmentContent";

        public static final String COLUMN_ASSIGNMENT_CATCH_CONTENT = "assignmentCatchContent";

    }

    /**
     * INSTANCE is created when Holder is first initialized on the first getInstance call, and JVM
     * class initialization runs that once.
     */
    private static final class Holder {

        public static final AssignmentTable INSTANCE = new AssignmentTable();
    }

    public static synchronized AssignmentTable getInstance() {
        return Holder.INSTANCE;
    }

    private AssignmentTable() {
    }

    @Override
    protected Map<String, String> getColumnMapping() {

        Map<String, String> map = new LinkedHashMap<String, String>();

        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");

        map.put(Columns.COLUMN_ASSIGNMENT_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_USER_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_ASSIGNMENT_QUESTION, "TEXT");

        map.put(Columns.COLUMN_ASSIGNMENT_CONTENT, "TEXT");

        map.put(Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, "TEXT");

        return map;
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1,
            int paramInt2) {
    }

    /**
     * Writes content, assignment id, question and user id into a new row and returns the row ID
     * from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long createAssignment(long userId, long assignmentId, String content, String catchContent, String questiom) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues cv = new ContentValues();

        cv.put(Columns.COLUMN_ASSIGNMENT_CONTENT, content);

        cv.put(Columns.COLUMN_ASSIGNMENT_ID, assignmentId);

        cv.put(Columns.COLUMN_ASSIGNMENT_QUESTION, questiom);

        cv.put(Columns.COLUMN_USER_ID, userId);

        // Because of ON CONFLICT REPLACE on assignmentId, inserting an id already present deletes
        // the old row and writes this one, so any column not put in cv goes back to null or its
        // default.
        long result = db.insert(NAME, null, cv);

        DatabaseManager.getInstance().closeDatabase();

        return result;
    }

    /**
     * Overwrites content, cache content and question on the row matching both ids; a row with the
     * same assignmentId but another userId is not matched.
     */
    public long updateAssignment(long userId, long assignmentId, String content, String catchContent, String questiom) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.COLUMN_ASSIGNMENT_CONTENT, content);
        cv.put(Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, catchContent);
        cv.put(Columns.COLUMN_ASSIGNMENT_QUESTION, questiom);
        long result = update(db, cv, Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                        + Columns.COLUMN_USER_ID + " =? ",
                new String[] {
                    assignmentId + "", userId + ""
                });
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Changes only the content column, leaving cache content and question as stored.
     */
    public long updateAssignmentContent(long userId, long assignmentId, String content) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.COLUMN_ASSIGNMENT_CONTENT, content);
        long result = update(db, cv, Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                        + Columns.COLUMN_USER_ID + " =? ",
                new String[] {
                    assignmentId + "", userId + ""
                });
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Changes only the cache content column, matching the row the same way as
     * updateAssignmentContent.
     */
    public long updateAssignmentCatchContent(long userId, long assignmentId, String catchContent) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.COLUMN_ASSIGNMENT_CATCH_CONTENT, catchContent);
        long result = update(db, cv, Columns.COLUMN_ASSIGNMENT_ID + " =? and "
                        + Columns.COLUMN_USER_ID + " =? ",
                new String[] {
                    assignmentId + "", userId + ""
                });
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    @Override
    protected String getUniqueConstraint() {
        return "UNIQUE (" + Columns.COLUMN_ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
    }

    /**
     * count(1) always yields exactly one row, so the loop reads that single value; the assignment
     * exists when at least one row has this assignment and user.
     */
    public boolean checkIsAssignmentExist(long userId, Long assignmentId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        boolean isExist = false;
        String sql = "select count(1) from assignment where assignmentId=" + assignmentId + " and userId=" + userId;
        Cursor cursor = db.rawQuery(sql, new String[] {});
        cursor.moveToFirst();
        int count = 0;
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        if (count > 0) {
            isExist = true;
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isExist;
    }

    /**
     * Returns an object with content, catchContent and question keys; if no row matches the object
     * has no properties, and if several matched, each pass overwrites the same keys so the last
     * row read wins.
     */
    public JsonObject getAssignmentContentById(long userId, long assignmentId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select assignmentContent,assignmentCatchContent,assignmentQuestion from assignment where assignmentId=" + assignmentId + " and userId=" + userId;
        Cursor cursor = db.rawQuery(sql, new String[] {});
        cursor.moveToFirst();
        JsonObject jsonObject = new JsonObject();
        while (!cursor.isAfterLast()) {
            String content = cursor.getString(0);
            String catchContent = cursor.getString(1);
            String question = cursor.getString(2);
            jsonObject.addProperty("content", content);
            jsonObject.addProperty("catchContent", catchContent);
            jsonObject.addProperty("question", question);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return jsonObject;
    }

    /**
     * Deletes by assignmentId only, so the row goes whatever its userId; returns the number of
     * rows SQLiteDatabase.delete reports as removed.
     */
    public int deleteAssignmentById(long assignmentId) {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        count = db.delete(NAME, Columns.COLUMN_ASSIGNMENT_ID + "=?", new String[] {
            assignmentId + ""
        });
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
