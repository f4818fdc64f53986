/*
 * Keeps a local SQLite list of cities, each with a numeric id, a city name, a country name and
 * optional state and localized names, behind a lazily created singleton. The caller passes in an
 * SQLiteDatabase for every call; nothing here opens or closes it. A JSON batch is inserted in one
 * transaction that is rolled back if any element throws. Lookups turn rows into HereCity objects
 * through cursorToCity, which depends on the column order from getColumns. cityId is declared
 * unique with ON CONFLICT REPLACE, so reloading an id overwrites its row.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.entity.HereCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HereCityTable extends SQLTable {

    public static final String NAME = "herecity";

    /**
     * INSTANCE is created once, on the first getInstance call, when CityHolder is initialized.
     */
    private static final class CityHolder {

        public static final HereCityTable INSTANCE = new HereCityTable();
    }

    public static synchronized HereCityTable getInstance() {
        return CityHolder.INSTANCE;
    }

    private HereCityTable() {
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();

        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");

        // cityId, cityName and countryName are NOT NULL, while stateName and localizedName may
        // hold null.
        map.put(Columns.COLUMN_CITY_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_CITY_NAME, "TEXT NOT NULL");

        map.put(Columns.COLUMN_COUNTRY_NAME, "TEXT NOT NULL");

        map.put(Columns.COLUMN_STATE_NAME, "TEXT");

        map.put(Columns.COLUMN_LOCALIZED_NAME, "TEXT");

        return map;
    }


    /**
     * Static builder for one row; stateName and localizedName may be null, matching their nullable
     * columns.
     */
    public static ContentValues getContentValues(long cityId, String cityName, String countryName,
            String stateName, String localizedName) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_CITY_ID, cityId);
        values.put(Columns.COLUMN_CITY_NAME, cityName);
        values.put(Columns.COLUMN_COUNTRY_NAME, countryName);
        values.put(Columns.COLUMN_STATE_NAME, stateName);
        values.put(Columns.COLUMN_LOCALIZED_NAME, localizedName);
        return values;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static final class Columns {

        public static final String COLUMN_CITY_ID = "cityId";

        public static final String COLUMN_CITY_NAME = "cityName";

        public static final String COLUMN_COUNTRY_NAME = "countryName";

        public static final String COLUMN_STATE_NAME = "stateName";

        public static final String COLUMN_LOCALIZED_NAME = "localizedName";
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1,
            int paramInt2) {

    }

    @Override
    protected String getUniqueConstraint() {
        return "UNIQUE (" + Columns.COLUMN_CITY_ID + ") ON CONFLICT REPLACE";
    }

    /**
     * Projection order that cursorToCity reads by index: 0 cityId, 1 cityName, 2 countryName, 3
     * stateName, 4 localizedName.
     */
    private String[] getColumns() {
        return new String[] {
                Columns.COLUMN_CITY_ID, Columns.COLUMN_CITY_NAME, Columns.COLUMN_COUNTRY_NAME,
                Columns.COLUMN_STATE_NAME, Columns.COLUMN_LOCALIZED_NAME
        };
    }

    public long createCity(SQLiteDatabase db, long cityId, String cityName, String countryName,
            String stateName,
            String localizedName) {
        return insert(db, null, getContentValues(cityId, cityName, countryName, stateName,
                localizedName));
    }

    /**
     * All five keys are required here even though two columns allow null. A missing key throws.
     * A JSON null for stateName or localizedName is stored as null.
     */
    public synchronized long createCity(SQLiteDatabase db, JsonObject object) {
        return createCity(db, object.get("id").getAsLong(),
                object.get("cityName").getAsString(),
                object.get("countryName").getAsString(),
                object.get("stateName").isJsonNull() ? null : object.get("stateName").getAsString(),
                object.get("localizedName").isJsonNull() ? null
                        : object.get("localizedName").getAsString());
    }

    /**
     * If any element throws, setTransactionSuccessful is skipped and the endTransaction in finally
     * rolls back every insert in the batch; otherwise all of them commit together.
     */
    public synchronized void createCity(SQLiteDatabase db, JsonArray array) {
        JsonObject object = null;
        db.beginTransaction();
        try {
            int n = array.size();
            for (int i = 0; i < n; i++) {
                object = array.get(i).getAsJsonObject();
                createCity(db, object);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Queries every row with all columns only to read getCount.
     */
    public int getCityCount(SQLiteDatabase db) {
        Cursor cursor = query(db, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void removeAllCity(SQLiteDatabase db) {
        db.delete(NAME, null, null);
    }

    /**
     * Returns null when nothing matches; the finally block closes the cursor even if reading a row
     * throws.
     */
    public synchronized HereCity getCityByCityId(SQLiteDatabase db, Long cityId) {
        HereCity city = null;
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_ID + " = ?",
                new String[] {
                    String.valueOf(cityId)
                }, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                city = cursorToCity(cursor);
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return city;
    }

    public synchronized List<HereCity> getCitiesByIds(SQLiteDatabase db, List<Long> ids) {
        List<HereCity> cities = new ArrayList<HereCity>();
        // This early return matters: with no ids the builder would hold "(", lose it to
        // deleteCharAt, then gain ")", giving the invalid clause "cityId in )".
        if (ids.size() == 0) {
            return cities;
        }
        // Builds "(id1,id2,...)" for the IN clause
        StringBuffer cityIds = new StringBuffer();
        cityIds.append("(");
        for (Long id : ids) {
            cityIds.append(id).append(",");
        }
        // Example: ids [10, 25] build "(10,25," and removing the last character gives "(10,25)";
        // with no ORDER BY, rows need not come back in list order.
        cityIds.deleteCharAt(cityIds.length() - 1);
        cityIds.append(")");
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_ID + " in " + cityIds.toString(), null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HereCity city = cursorToCity(cursor);
            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * Loads every row; an empty table gives an empty list, because moveToFirst then leaves the
     * cursor after the last row.
     */
    public synchronized List<HereCity> getAllCities(SQLiteDatabase db) {
        List<HereCity> cities = new ArrayList<HereCity>();
        Cursor cursor = query(db, getColumns(), null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HereCity city = cursorToCity(cursor);
            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * A row qualifies if name equals its cityName, countryName or stateName; among several matches
     * the last row read is returned, and a null name returns null without a query.
     */
    public synchronized HereCity getCityByCityName(SQLiteDatabase db, String name) {
        HereCity city = null;
        if (name == null)
            return null;
        Cursor cursor = query(db, getColumns(),
                Columns.COLUMN_CITY_NAME + " = ?  OR " + Columns.COLUMN_COUNTRY_NAME + " = ? "
                        + " OR " + Columns.COLUMN_STATE_NAME + " = ?",
                new String[] {
                        name, name, name
                }, null);
        while (cursor.moveToNext()) {
            city = cursorToCity(cursor);
        }
        cursor.close();
        return city;
    }

    /**
     * Prefix search on the cityName column: "Par" becomes "Par%", and SQLite LIKE ignores case for
     * ASCII letters.
     */
    public synchronized List<HereCity> getCitiesByCityEName(SQLiteDatabase db, String eName) {
        List<HereCity> cities = new ArrayList<HereCity>();
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_NAME + " like ?",
                new String[] {
                    eName + "%"
                }, null);
        while (cursor.moveToNext()) {
            HereCity city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Prefix search on the countryName column, so "Ger" returns every row whose country starts
     * with those letters, and one call can yield many cities.
     */
    public synchronized List<HereCity> getCitiesByCityName(SQLiteDatabase db, String cName) {
        List<HereCity> cities = new ArrayList<HereCity>();
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_COUNTRY_NAME + " like ?",
                new String[] {
                    cName + "%"
                }, null);
        while (cursor.moveToNext()) {
            HereCity city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Reads by position, so the cursor must come from a query that used getColumns; a stored null
     * stateName or localizedName comes back as null.
     */
    private HereCity cursorToCity(Cursor cursor) {
        HereCity city = new HereCity();
        city.setCityId(cursor.getLong(0));
        city.setCityName(cursor.getString(1));
        city.setCountryName(cursor.getString(2));
        city.setStateName(cursor.getString(3));
        city.setLocalizedName(cursor.getString(4));
        return city;
    }


}
