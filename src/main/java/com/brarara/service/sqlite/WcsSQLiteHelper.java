/*
 * Manages the wcs.db SQLite file through Android's SQLiteOpenHelper. It builds the tables from the
 * table classes' create statements on first use and migrates older schemas when the version
 * changes. One helper instance is shared through getInstance; OpenDB gets a writable database, and
 * Close releases both the helper and that handle. onUpgrade picks its steps by the version the
 * file was at, passing column changes to the table classes and otherwise dropping and recreating
 * whole tables.
 */
package com.brarara.service.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WcsSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_CITY = "city";
    public static final String TABLE_NCITY = "ncity";
    public static final String TABLE_COUNTY = "county";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_ASSIGNMENT = "assignment";
    public static final String TABLE_ASSIGNMENT_TEMP = "assignmentTemp";
    /**
     * SQLite matches table names regardless of case, so dropping userInfo also removes the
     * userinfo table that UserInfoTable creates.
     */
    public static final String TABLE_USERINFO = "userInfo";
    public static final String TABLE_SEARCH_HISTORY = "search_history";
    public static final String TABLE_PENDING_VIDEO = "pending_video";
    public static final String TABLE_HERE_CITY = "herecity";

    private static final String DATABASE_NAME = "wcs.db";
    /**
     * Raising this runs onUpgrade on existing installs, and onUpgrade branches on the old
     * version.
     */
    private static final int DATABASE_VERSION = 10;

    private static WcsSQLiteHelper helper;
    private SQLiteDatabase db;
    private Context mContext;

    /**
     * The context from the first call goes to the SQLiteOpenHelper constructor; later calls return
     * the same instance and ignore their argument.
     */
    public static synchronized WcsSQLiteHelper getInstance(final Context context) {
        if (helper == null) {
            helper = new WcsSQLiteHelper(context);
        }
        return helper;
    }

    public void OpenDB(final Context context) {
        // getWritableDatabase runs onCreate when the file is missing, or onUpgrade when the file
        // is at an older version.
        db = this.getWritableDatabase();
        mContext = context;
    }

    public void Close() {
        this.close();
        if (db != null) {
            db.close();
        }
    }

    private WcsSQLiteHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist yet, so existing installs get a new
        // table only through onUpgrade.
        db.execSQL(CityTable.getInstance().toCreateQuery());
        db.execSQL(NCityTable.getInstance().toCreateQuery());
        db.execSQL(UserInfoTable.getInstance().toCreateQuery());
        db.execSQL(SearchHistoryTable.getInstance().toCreateQuery());
        db.execSQL(LabelTable.getInstance().toCreateQuery());
        db.execSQL(OfflineAnswerTable.getInstance().toCreateQuery());
        db.execSQL(AssignmentTable.getInstance().toCreateQuery());
        db.execSQL(AnswerTable.getInstance().toCreateQuery());
        db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery());
        db.execSQL(HereCityTable.getInstance().toCreateQuery());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
        // Dispatch is by oldVersion: version 8 lacks ncity and herecity, and version 9 lacks
        // herecity. The per-table steps below run for older versions.
        if(oldVersion==8){
            db.execSQL(NCityTable.getInstance().toCreateQuery());
            db.execSQL(HereCityTable.getInstance().toCreateQuery());
        }else if(oldVersion==9){
            db.execSQL(HereCityTable.getInstance().toCreateQuery());
        }else {
            // These run for every old version below 8, including those below 5 whose tables are
            // dropped afterwards; the UserInfoTable step acts only for version 5.
            UserInfoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
            LabelTable.getInstance().onUpgrade(db, oldVersion, newVersion);
            SearchAssignHistoryTable.getInstance().onUpgrade(db, oldVersion, newVersion);

            if(oldVersion==5){
                // Version 5 keeps userinfo, which was just altered in place, but drops and
                // recreates the city, ncity, search history and herecity tables, so their rows are
                // lost.
                db.execSQL(CityTable.getInstance().toDropTableSql());
                db.execSQL(NCityTable.getInstance().toDropTableSql());
                db.execSQL(SearchHistoryTable.getInstance().toDropTableSql());
                db.execSQL(HereCityTable.getInstance().toDropTableSql());
                db.execSQL(CityTable.getInstance().toCreateQuery());
                db.execSQL(NCityTable.getInstance().toCreateQuery());
                db.execSQL(SearchHistoryTable.getInstance().toCreateQuery());
                db.execSQL(LabelTable.getInstance().toCreateQuery());
                db.execSQL(AnswerTable.getInstance().toCreateQuery());
                db.execSQL(SearchAssignHistoryTable.getInstance().toCreateQuery());
                db.execSQL(HereCityTable.getInstance().toCreateQuery());
            }else if(oldVersion<5){
                // Below version 5 the listed tables are dropped and onCreate rebuilds the full
                // schema, so their local data is discarded.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NCITY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSIGNMENT);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
                //Video
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_VIDEO);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_HERE_CITY);
                db.execSQL("DROP TABLE IF EXISTS offline_answer");
                onCreate(db);
            }else {
                // The remaining versions, 6 and 7, only gain ncity and herecity; an install at 7
                // upgraded to 10 runs the three table upgrades and then these two creates.
                db.execSQL(NCityTable.getInstance().toCreateQuery());
                db.execSQL(HereCityTable.getInstance().toCreateQuery());
            }
        }
    }
}
