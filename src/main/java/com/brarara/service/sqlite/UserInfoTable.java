/*
 * Maps user profile and balance data to and from the userinfo table and returns it as a UserV2.
 * getColumnMapping gives the schema to the SQLTable base, and onUpgrade adds the two account-lock
 * columns when WcsSQLiteHelper.onUpgrade passes old version 5. Reads select the twelve columns in
 * getColumns order, and cursorToUser reads them back by position, so those two methods must stay
 * in step. Each operation wraps its work in DatabaseManager openDatabase and closeDatabase.
 */
package com.brarara.service.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.brarara.service.entity.UserV2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 사용자 정보를 관리하는 테이블의 컬럼 정의를 관리합니다.
 */
public class UserInfoTable extends SQLTable {

    /**
     * Instance 클래스를 반환 합니다.
     * 
     * @return {@link UserInfoTable}
     */
    public static synchronized UserInfoTable getInstance() {
        return UserInfoHolder.INSTANCE;
    }
    
    public static final String NAME = "userinfo";
    
    private UserInfoTable() {
        
    }

    @Override
    protected String getUniqueConstraint() {
        // A second row with the same userId replaces the first, so each user has at most one row
        // and getUserByUserId normally finds zero or one.
        return "UNIQUE (" + Columns.COLUMN_USER_ID + ") ON CONFLICT REPLACE";
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        final Map<String, String> result = new LinkedHashMap<>();
        result.put(BaseColumns._ID, "integer primary key autoincrement");
        // SQLite gives the declared type "Long" NUMERIC affinity, under which whole numbers are
        // still stored as integers.
        result.put(Columns.COLUMN_USER_ID, "Long not null");
        result.put(Columns.COLUMN_USER_NAME, "text not null");
        result.put(Columns.COLUMN_USER_IMAGE_PATH, "text");
        result.put(Columns.COLUMN_USER_ALIPAY_ID, "text");
        result.put(Columns.COLUMN_USER_ALIPAY_NAME, "text");
        result.put(Columns.COLUMN_USER_REWARD_HISTORY_BALANCE, "double");
        result.put(Columns.COLUMN_USER_POINT_HISTORY_BALANCE, "integer");
        result.put(Columns.COLUMN_USER_REWARD_BALANCE, "double");
        result.put(Columns.COLUMN_USER_POINT_BALANCE, "integer");
        result.put(Columns.COLUMN_USER_PHONE_NUMBER, "text");
        // The default of 0 makes rows that omit this column, and rows present before the column
        // was added, read as unlocked.
        result.put(Columns.COLUMN_USER_ACCOUNT_LOCKED, "integer not null default 0");
        result.put(Columns.COLUMN_USER_ACCOUNT_LOCKED_REASON, "text");

        return result;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int thisVersion) {
        // Only a database coming from version 5 gets these ALTER TABLE statements; the helper
        // either keeps the table for other versions or drops it and rebuilds it with the full
        // column list.
        if(oldVersion==5) {
            // SQLite allows ADD COLUMN with NOT NULL only when a non-null default is given, which
            // the default 0 supplies here.
            final String accountLocked = "ALTER TABLE " + NAME + " ADD COLUMN "
                    + Columns.COLUMN_USER_ACCOUNT_LOCKED + " integer not null default 0";
            final String accountLockedReason = "ALTER TABLE " + NAME + " ADD COLUMN "
                    + Columns.COLUMN_USER_ACCOUNT_LOCKED_REASON + " text";
            db.execSQL(accountLocked);
            db.execSQL(accountLockedReason);
        }
    }

    /**
     * cursorToUser reads by this index order, from userId at 0 to the lock reason at 11; _ID is
     * not selected.
     */
    private String[] getColumns() {
        return new String[] {
            Columns.COLUMN_USER_ID, Columns.COLUMN_USER_NAME, Columns.COLUMN_USER_IMAGE_PATH,
            Columns.COLUMN_USER_ALIPAY_ID, Columns.COLUMN_USER_ALIPAY_NAME,
            Columns.COLUMN_USER_REWARD_HISTORY_BALANCE, Columns.COLUMN_USER_POINT_HISTORY_BALANCE,
            Columns.COLUMN_USER_REWARD_BALANCE, Columns.COLUMN_USER_POINT_BALANCE,
            Columns.COLUMN_USER_PHONE_NUMBER, Columns.COLUMN_USER_ACCOUNT_LOCKED,
            Columns.COLUMN_USER_ACCOUNT_LOCKED_REASON
        };
    }

    /**
     * 주어진 사용자 아이디로 등록된 사용자정보를 가져옵니다.
     * 
     * @param userId 사용자 아이디
     * @return {@link UserV2}
     */
    public UserV2 getUserByUserId(final Long userId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // userId must not be null, since toString is called on it before the query runs.
        final Cursor cursor = db.query(NAME, this.getColumns(), Columns.COLUMN_USER_ID + "=?",
                new String[] { userId.toString() }, null, null, null);
        cursor.moveToFirst();
        UserV2 result = null;
        // If several rows match, each one overwrites result and the last one read is returned;
        // with no match the method returns null.
        while (cursor.isAfterLast() == false) {
            result = this.cursorToUser(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public void delete() {
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every user row.
        db.delete(NAME, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    private UserV2 cursorToUser(final Cursor cursor) {
        final UserV2 user = new UserV2();
        user.setUserId(cursor.getLong(0));
        user.setUserName(cursor.getString(1));
        user.setUserImagePath(cursor.getString(2));
        user.setUserAliPayId(cursor.getString(3));
        user.setUserAliPayName(cursor.getString(4));
        user.setRewardHistoryBalance(cursor.getDouble(5));
        user.setPointHistoryBalance(cursor.getInt(6));
        user.setRewardBalance(cursor.getDouble(7));
        user.setPointBalance(cursor.getInt(8));
        user.setUserNumberPhone(cursor.getString(9));
        // Only a stored 1 counts as locked; 0, the column default, and any other value read as
        // false.
        user.setAccountLocked((cursor.getInt(10)==1));
        user.setLockReason(cursor.getString(11));
        return user;
    }

    private static final class UserInfoHolder {
        public static final UserInfoTable INSTANCE = new UserInfoTable();
    }
    
    public static final class Columns {

        public static final String COLUMN_USER_ID = "userId";
        public static final String COLUMN_USER_NAME = "userName";
        public static final String COLUMN_USER_IMAGE_PATH = "userImagePath";
        public static final String COLUMN_USER_ALIPAY_ID = "userAlipayId";
        public static final String COLUMN_USER_ALIPAY_NAME = "userAlipayName";
        public static final String COLUMN_USER_REWARD_HISTORY_BALANCE = "rewardHistoryBalance";
        public static final String COLUMN_USER_POINT_HISTORY_BALANCE = "pointHistoryBalance";
        public static final String COLUMN_USER_REWARD_BALANCE = "rewardBalance";
        public static final String COLUMN_USER_POINT_BALANCE = "pointBalance";
        public static final String COLUMN_USER_PHONE_NUMBER = "userPhone";
        public static final String COLUMN_USER_ACCOUNT_LOCKED = "userAccountLocked";
        public static final String COLUMN_USER_ACCOUNT_LOCKED_REASON = "accountLockedReason";

    } // Columns

} // UserInfoTable
