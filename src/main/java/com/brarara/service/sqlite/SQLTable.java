package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Base of the table classes. A subclass names its table, lists its columns in order and gives the
 * unique clause; this class builds the CREATE and DROP statements from them and runs the plain
 * insert, query, update and delete calls against that table on the database the caller passes in.
 * None of the methods opens or closes the database.
 */
public abstract class SQLTable {

    /**
     * The table name used in every statement.
     */
    public abstract String getName();

    /**
     * Column name to column definition, in the order the columns are created.
     */
    protected abstract Map<String, String> getColumnMapping();

    /**
     * A table constraint appended after the columns, such as
     * "UNIQUE (cityId) ON CONFLICT REPLACE".
     */
    protected abstract String getUniqueConstraint();

    /**
     * Called from WcsSQLiteHelper.onUpgrade with the old and new database versions.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * For example "CREATE TABLE IF NOT EXISTS city (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT
     * NOT NULL, UNIQUE (cityId) ON CONFLICT REPLACE)". IF NOT EXISTS lets the upgrade steps run the
     * same query for a table that a table's own onUpgrade has already created.
     */
    public String toCreateQuery() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");
        boolean first = true;
        for (Map.Entry<String, String> column : getColumnMapping().entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getKey()).append(" ").append(column.getValue());
            first = false;
        }
        String constraint = getUniqueConstraint();
        if (constraint != null && constraint.length() > 0) {
            sql.append(", ").append(constraint);
        }
        sql.append(")");
        return sql.toString();
    }

    public String toDropTableSql() {
        return "DROP TABLE IF EXISTS " + getName();
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    protected long insert(SQLiteDatabase db, String nullColumnHack, ContentValues values) {
        return db.insert(getName(), nullColumnHack, values);
    }

    protected long insert(SQLiteDatabase db, ContentValues values) {
        return insert(db, null, values);
    }

    /**
     * A null columns array selects every column. orderBy may carry a LIMIT as well, for example
     * "_id DESC LIMIT 20".
     */
    protected Cursor query(SQLiteDatabase db, String[] columns, String selection,
            String[] selectionArgs, String orderBy) {
        return db.query(getName(), columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Returns the number of rows changed.
     */
    protected int update(SQLiteDatabase db, ContentValues values, String whereClause,
            String[] whereArgs) {
        return db.update(getName(), values, whereClause, whereArgs);
    }

    /**
     * A null where clause deletes every row. Returns the number of rows deleted.
     */
    protected int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        return db.delete(getName(), whereClause, whereArgs);
    }
}
