package com.brarara.service.sqlite;

/**
 * Columns every table has. The tables' Columns classes extend it; the tables that import
 * android.provider.BaseColumns get the same "_id" name from there.
 */
public class BaseColumns {

    /**
     * The INTEGER PRIMARY KEY AUTOINCREMENT column each table declares first.
     */
    public static final String _ID = "_id";
}
