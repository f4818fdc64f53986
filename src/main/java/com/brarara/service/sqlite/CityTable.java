/*
 * Keeps a local SQLite list of cities, each with a numeric id, a name, an ename and latitude and
 * longitude text, behind a lazily created singleton. Every method takes an SQLiteDatabase from the
 * caller and never opens or closes it. A JSON array is loaded in one transaction through the
 * createCity overloads, which go from array to object to ContentValues. Lookups by id, exact name
 * or name prefix turn rows into City objects through cursorToCity, which relies on the column
 * order from getColumns. cityId is declared unique with ON CONFLICT REPLACE, so reloading a city
 * overwrites its row.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.service.entity.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityTable extends SQLTable {

    public static final String NAME = "city";

    /**
     * INSTANCE is created once, on the first getInstance call, when CityHolder is initialized.
     */
    private static final class CityHolder {
        public static final CityTable INSTANCE = new CityTable();
    }

    public static synchronized CityTable getInstance() {
        return CityHolder.INSTANCE;
    }

    private CityTable() {
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();

        map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");

        map.put(Columns.COLUMN_NAME, "TEXT NOT NULL");

        map.put(Columns.COLUMN_E_NAME, "TEXT NOT NULL");

        map.put(Columns.COLUMN_CITY_ID, "INTEGER NOT NULL");

        map.put(Columns.COLUMN_CITY_LATITUDE, "TEXT NOT NULL");

        map.put(Columns.COLUMN_CITY_LONGITUDE, "TEXT NOT NULL");

        return map;
    }


    /**
     * Static so a row can be built without the singleton; all five columns are NOT NULL, so a null
     * name, ename, latitude or longitude breaks that constraint.
     */
    public static ContentValues getContentValues(long cityId, String name, String eName, String latitude,
            String longitude) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_CITY_ID, cityId);
        values.put(Columns.COLUMN_NAME, name);
        values.put(Columns.COLUMN_E_NAME, eName);
        values.put(Columns.COLUMN_CITY_LATITUDE, latitude);
        values.put(Columns.COLUMN_CITY_LONGITUDE, longitude);
        return values;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static final class Columns {

        public static final String COLUMN_CITY_ID = "cityId";

        public static final String COLUMN_NAME = "name";

        public static final String COLUMN_E_NAME = "ename";

        public static final String COLUMN_CITY_LATITUDE = "latitude";

        public static final String COLUMN_CITY_LONGITUDE = "longitude";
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
     * Projection order that cursorToCity reads by index: 0 cityId, 1 name, 2 ename, 3 latitude, 4
     * longitude.
     */
    private String[] getColumns() {
        return new String[] {
                Columns.COLUMN_CITY_ID, Columns.COLUMN_NAME, Columns.COLUMN_E_NAME,
                Columns.COLUMN_CITY_LATITUDE, Columns.COLUMN_CITY_LONGITUDE
        };
    }

    public long createCity(SQLiteDatabase db, long cityId, String name, String eName,
            String latitude,
            String longitude) {
        return insert(db, null, getContentValues(cityId, name, eName, latitude, longitude));
    }

    /**
     * Reads the keys id, cName, eName, lat and lng; a missing key makes get return null and the
     * chained getAs call throws, and a JSON null value also throws on getAsString.
     */
    public synchronized long createCity(SQLiteDatabase db, JsonObject object) {
        return createCity(db, object.get("id").getAsLong(),
                object.get("cName").getAsString(),
                object.get("eName").getAsString(), object.get("lat")
                        .getAsString(),
                object.get("lng").getAsString());
    }

    /**
     * Wraps all inserts in one transaction so the batch commits at once; setTransactionSuccessful
     * must run before endTransaction, or the inserts are rolled back.
     */
    public synchronized void createCity(SQLiteDatabase db, JsonArray array) {
        JsonObject object = null;
        db.beginTransaction();
        int n = array.size();
        for (int i = 0; i < n; i++) {
            object = array.get(i).getAsJsonObject();
            createCity(db, object);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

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
     * Reads all rows inside a transaction; moveToNext from the start position before the first row
     * visits each row, and the cursor is closed after the transaction ends.
     */
    public synchronized List<City> getAllCities(SQLiteDatabase db) {
        db.beginTransaction();
        List<City> cities = new ArrayList<City>();
        Cursor cursor = super.query(db, getColumns(), null, null, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        cursor.close();
        return cities;
    }

    /**
     * Returns null when no row matches; cityId is unique, so at most one row comes back, and the
     * loop keeps the last one read.
     */
    public synchronized City getCityByCityId(SQLiteDatabase db, Long cityId) {
        City city = null;
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_ID + " = ?",
                new String[] {
                    String.valueOf(cityId)
                }, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            city = cursorToCity(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return city;
    }

    public synchronized List<City> getCitiesByIds(SQLiteDatabase db, List<Long> ids) {
        List<City> cities = new ArrayList<City>();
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
        // Drops the trailing comma: ids [3, 7] build "(3,7," and become "(3,7)"; with no ORDER BY,
        // rows need not come back in list order.
        cityIds.deleteCharAt(cityIds.length() - 1);
        cityIds.append(")");
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_ID + " in " + cityIds.toString(), null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            City city = cursorToCity(cursor);
            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * Exact match on the name column; a null name returns null without querying, and if several
     * rows share the name the last one read is returned.
     */
    public synchronized City getCityByCityName(SQLiteDatabase db, String name) {
        City city = null;
        if (name == null)
            return null;
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_NAME + " = ?",
                new String[] {
                    name
                }, null);
        while (cursor.moveToNext()) {
            city = cursorToCity(cursor);
        }
        cursor.close();
        return city;
    }

    /**
     * Prefix match: eName "Lon" becomes the pattern "Lon%"; SQLite LIKE ignores case for ASCII
     * letters, and a % or _ in the input also acts as a wildcard.
     */
    public synchronized List<City> getCitiesByCityEName(SQLiteDatabase db, String eName) {
        List<City> cities = new ArrayList<City>();
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_E_NAME + " like ?",
                new String[] {
                    eName + "%"
                }, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Same prefix search as getCitiesByCityEName, applied to the name column instead of ename.
     */
    public synchronized List<City> getCitiesByCityName(SQLiteDatabase db, String cName) {
        List<City> cities = new ArrayList<City>();
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_NAME + " like ?",
                new String[] {
                    cName + "%"
                }, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            cities.add(city);
        }
        cursor.close();
        return cities;
    }

    /**
     * Reads fields by position, so the cursor must come from a query that used getColumns.
     */
    private City cursorToCity(Cursor cursor) {
        City city = new City();
        city.setCityId(cursor.getLong(0));
        city.setName(cursor.getString(1));
        city.setEname(cursor.getString(2));
        city.setLatitude(cursor.getString(3));
        city.setLongitude(cursor.getString(4));
        return city;
    }

}
