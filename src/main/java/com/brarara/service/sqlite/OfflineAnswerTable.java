/*
 * Defines the offline_answer table, which holds one pending answer per assignmentId with its
 * content, image list, task content, customer and task ids, a flag and a creation time. Two
 * ContentValues builders fill either a full row or only the content, images and flag. Rows are
 * removed by assignment id through a database opened and closed via DatabaseManager.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineAnswerTable extends SQLTable {
    
    /**
     * The instance is built when Holder is first loaded, on the first call.
     */
    public static synchronized OfflineAnswerTable getInstance() {
        return Holder.INSTANCE;
    }
    
    private OfflineAnswerTable() {
        
    }

    public static final String NAME = "offline_answer";

    public static final class Columns  extends BaseColumns {
        public static final String COLUMN_ASSIGNMENT_ID = "assignmentId";
        public static final String COLUMN_ASSIGNMENT_CONTENT = "assignmentContent";
        public static final String COLUMN_IMAGES = "images";
        public static final String COLUMN_TASK_CONTENT = "taskContent";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_CUSTOMER_ID = "customerId";
        public static final String COLUMN_TASK_ID = "taskId";
        public static final String COLUMN_FLAG = "flag";
    }

    private static final class Holder {
        public static final OfflineAnswerTable INSTANCE = new OfflineAnswerTable();
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        mapping.put(Columns.COLUMN_ASSIGNMENT_ID, "INTEGER NOT NULL");
        mapping.put(Columns.COLUMN_ASSIGNMENT_CONTENT, "TEXT NOT NULL");// 作业内容
        mapping.put(Columns.COLUMN_IMAGES, "TEXT"); // 图片地址列表
        mapping.put(Columns.COLUMN_TASK_CONTENT, "TEXT NOT NULL");
        // When an insert omits createTime, SQLite fills it with the current UTC date and time as
        // text.
        mapping.put(Columns.COLUMN_CREATE_TIME, "TIMESTAMP " + " DEFAULT CURRENT_TIMESTAMP ");
        mapping.put(Columns.COLUMN_CUSTOMER_ID, "INTEGER NOT NULL");
        mapping.put(Columns.COLUMN_TASK_ID, "INTEGER");
        // flag defaults to 0, and both builders below also put 0 explicitly.
        mapping.put(Columns.COLUMN_FLAG, "INTEGER " + " DEFAULT 0");
        return mapping;
    }

    @Override
    protected String getUniqueConstraint() {
        // A second answer for the same assignmentId replaces the stored row, so the table keeps at
        // most one row per assignment.
        return "UNIQUE (" + Columns.COLUMN_ASSIGNMENT_ID + ") ON CONFLICT REPLACE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Puts every column except _id and createTime, so an insert with these values takes createTime
     * from its default.
     */
    public ContentValues getContentValues(long assignmentId,String assignmentContent, String images, String taskContent, long customerId,long taskId) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_ASSIGNMENT_ID, assignmentId);
        values.put(Columns.COLUMN_ASSIGNMENT_CONTENT, assignmentContent);
        values.put(Columns.COLUMN_IMAGES, images);
        values.put(Columns.COLUMN_TASK_CONTENT, taskContent);
        values.put(Columns.COLUMN_CUSTOMER_ID, customerId);
        values.put(Columns.COLUMN_TASK_ID, taskId);
        values.put(Columns.COLUMN_FLAG, 0);
        return values;
    }

    /**
     * Leaves out assignmentId, taskContent and customerId, which are declared NOT NULL, so these
     * values fit an update of an existing row; an insert with only them would violate those
     * constraints.
     */
    public static ContentValues getContentValues(String assignmentContent, String images) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_ASSIGNMENT_CONTENT, assignmentContent);
        values.put(Columns.COLUMN_IMAGES, images);
        values.put(Columns.COLUMN_FLAG, 0);
        return values;
    }

    public int deleteOfflineAnswerByAssignmentId(long assignmentId){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The result from delete is passed back to the caller unchanged.
        int result = delete(db, Columns.COLUMN_ASSIGNMENT_ID + "=?", new String[]{String.valueOf(assignmentId)});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
