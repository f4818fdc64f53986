package com.brarara.service.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one open wcs.db among all callers. Every openDatabase must be matched by one
 * closeDatabase; the database is opened by the first open and closed again only when the last
 * matching close arrives, so nested and concurrent users never close it under each other.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static WcsSQLiteHelper mDatabaseHelper;

    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    /**
     * Called once from the Application, before any table is used. Later calls are ignored.
     */
    public static synchronized void initializeInstance(WcsSQLiteHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Throws until initializeInstance has been called.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * The first open creates or upgrades the schema through WcsSQLiteHelper.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }
}
