/*
 * Keeps a city catalogue in the "ncity" table, one row per cityId, and loads it from JSON arrays
 * in a single transaction. Lookups select by country code, by a set of ids, by exact name or
 * ename, or by a name prefix, and each turns rows into City objects through cursorToCity. Every
 * method works on a database handle the caller passes in and never opens or closes it. The column
 * order in the table differs from the order getColumns returns, and every cursor read follows
 * getColumns.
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

/**
 * 城市表
 */
public class NCityTable extends SQLTable {

    /**
     * Holder-based singleton: the instance is built when CityHolder is first loaded, on the first
     * call.
     */
    public static synchronized NCityTable getInstance() {
        return CityHolder.INSTANCE;
    }

    private NCityTable() {

    }

    public static final String NAME = "ncity";

    public static final class Columns {
        public static final String COLUMN_CITY_ID = "cityId";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_E_NAME = "ename";
        public static final String COLUMN_CITY_LATITUDE = "latitude";
        public static final String COLUMN_CITY_LONGITUDE = "longitude";
        public static final String COLUMN_COUNTRY_CODE = "countryCode";
    }

    private static final class CityHolder {
        public static final NCityTable INSTANCE = new NCityTable();
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        // Stored order is _id, name, ename, cityId, latitude, longitude, countryCode; reads do not
        // depend on it because the queries name their columns.
        mapping.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        mapping.put(Columns.COLUMN_NAME, "TEXT NOT NULL");// 城市名
        mapping.put(Columns.COLUMN_E_NAME, "TEXT NOT NULL");// 英文城市简称
        mapping.put(Columns.COLUMN_CITY_ID, "INTEGER NOT NULL");// id
        mapping.put(Columns.COLUMN_CITY_LATITUDE, "TEXT NOT NULL");// 纬度
        mapping.put(Columns.COLUMN_CITY_LONGITUDE, "TEXT NOT NULL");// 经度
        mapping.put(Columns.COLUMN_COUNTRY_CODE, "TEXT NOT NULL"); //国家区号
        return mapping;
    }

    @Override
    protected String getUniqueConstraint() {
        // Inserting a cityId that already exists makes SQLite delete the old row and store the new
        // one, so reloading the same data updates cities rather than duplicating them.
        return "UNIQUE (" + Columns.COLUMN_CITY_ID + ") ON CONFLICT REPLACE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Coordinates are kept as text exactly as given; countryCode is put as an int into a column
     * declared TEXT.
     */
    public static ContentValues getContentValues(long cityId, String name, String eName, String cityLat, String cityLon, int countryCode) {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_CITY_ID, cityId);
        values.put(Columns.COLUMN_NAME, name);
        values.put(Columns.COLUMN_E_NAME, eName);
        values.put(Columns.COLUMN_CITY_LATITUDE, cityLat);
        values.put(Columns.COLUMN_CITY_LONGITUDE, cityLon);
        values.put(Columns.COLUMN_COUNTRY_CODE, countryCode);
        return values;
    }

    /**
     * The index order returned here (cityId, name, ename, latitude, longitude, countryCode) is
     * what cursorToCity reads by position.
     */
    private String[] getColumns() {
        return new String[]{Columns.COLUMN_CITY_ID, Columns.COLUMN_NAME, Columns.COLUMN_E_NAME, Columns.COLUMN_CITY_LATITUDE, Columns.COLUMN_CITY_LONGITUDE,Columns.COLUMN_COUNTRY_CODE};
    }

    /**
     * 批量更新
     *
     * @param db
     * @param mJsonArray
     */
    public synchronized void createCity(SQLiteDatabase db, JsonArray mJsonArray) {
        // If any element fails, for example when a member is missing so Gson's get returns null
        // and the next call throws, endTransaction runs without success and every insert of this
        // batch is rolled back.
        db.beginTransaction();
        try {
            int size = mJsonArray.size();
            for (int i = 0; i < size; i++) {
                // Every element must be a JSON object; getAsJsonObject throws for anything else.
                JsonObject object = mJsonArray.get(i).getAsJsonObject();
                createCity(db, object);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 新增城市
     *
     * @param db
     * @return
     */
    public long createCity(SQLiteDatabase db, long cityId, String name, String ename, String lat, String lon, int countryCode) {
        ContentValues values = getContentValues(cityId, name, ename, lat, lon,countryCode);
        return insert(db, null, values);
    }

    public synchronized long createCity(SQLiteDatabase db, JsonObject object) {
        // JSON keys map as follows: id to cityId, cName to name, eName to ename, lat and lng to
        // the coordinates, and countryCode to the int code; a JSON null value makes Gson's getAs
        // calls throw.
        ContentValues values = getContentValues(object.get("id").getAsLong(), object.get("cName").getAsString(), object.get("eName").getAsString(), object.get("lat").getAsString(), object.get("lng").getAsString(),object.get("countryCode").getAsInt());
        return insert(db, null, values);
    }

    /**
     * 获取城市总数
     *
     * @param db
     * @return
     */
    @SuppressWarnings("resource")
    public int getCityCount(SQLiteDatabase db) {
        // Counts rows by opening a cursor over all columns and reading its size.
        Cursor cur = query(db, null, null, null, null);
        int count = cur.getCount();
        cur.close();
        return count;
    }

    /**
     * 删除城市
     *
     * @param db
     */
    public void removeAllCity(SQLiteDatabase db) {
        // Removes every city; the caller decides whether this runs in the same transaction as a
        // reload.
        db.delete(NAME, null, null);
    }


    /**
     * 通过国家区号查询城市
     * @param db
     * @param countryCode
     * @return
     */
    public synchronized List<City> getAllCities(SQLiteDatabase db,int countryCode) {
        List<City> list = new ArrayList<City>();
        StringBuffer strBuffer = new StringBuffer();
        // countryCode is an int, so the clause holds digits only; 86 yields "countryCode in (86)".
        strBuffer.append("(").append(countryCode).append(")");
        String selection = Columns.COLUMN_COUNTRY_CODE + " in " + strBuffer.toString();
        Cursor cursor = query(db, getColumns(), selection, null, null);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            City city = cursorToCity(cursor);
            list.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 查询不属于该国家区号的城市
     * @param db
     * @param countryCode
     * @return
     */
    public synchronized List<City> getNationalCities(SQLiteDatabase db,int countryCode) {
        List<City> list = new ArrayList<City>();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("(").append(countryCode).append(")");
        // The same clause negated: 86 selects every city whose code is not 86.
        String selection = Columns.COLUMN_COUNTRY_CODE + " not in " + strBuffer.toString();
        Cursor cursor = query(db, getColumns(), selection, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            City city = cursorToCity(cursor);
            list.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 通过cityId查询城市信息
     * @param db
     * @param cityId
     * @return
     */
    public synchronized City getCityByCityId(SQLiteDatabase db, Long cityId) {

        // A null cityId becomes the text "null" through String.valueOf, matches no row, and the
        // method returns null.
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_CITY_ID + " = ?", new String[]{String.valueOf(cityId)}, null);
        City city = null;
        try {
            cursor.moveToFirst();
            // Because cityId is unique, at most one row matches; the loop keeps the last row read,
            // and city stays null when none match.
            while (!cursor.isAfterLast()) {
                city = cursorToCity(cursor);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return city;
    }

    /**
     * 根据cityId集合查询城市信息
     *
     * @param db
     * @param codes
     * @return
     */
    public synchronized List<City> getCitiesByIds(SQLiteDatabase db, List<Long> codes) {
        List<City> list = new ArrayList<City>();
        // Returns an empty list without querying when no ids are given.
        if(codes.size() == 0){
            return list;
        }
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("(");
        for (Long secCode : codes) {
            strBuffer.append(secCode);
            strBuffer.append(",");
        }
        // Each id is followed by a comma and the last comma is then removed; ids 3 and 15 give
        // "(3,15)".
        strBuffer.deleteCharAt(strBuffer.length() - 1);
        strBuffer.append(")");
        String selection = Columns.COLUMN_CITY_ID + " in " + strBuffer.toString();
        Cursor cursor = query(db, getColumns(), selection, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            City city = cursorToCity(cursor);
            list.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 根据城市名称查询城市信息
     *
     * @param db
     * @param cityName
     *            cityName = ename/name
     * @return
     */
    @SuppressWarnings("resource")
    public synchronized City getCityByCityName(SQLiteDatabase db, String cityName) {
        City city = null;
        // A null name returns null before any query is built.
        if (cityName == null) {
            return null;
        }
        // The same text is tested against both name and ename; when several rows match, the last
        // one read is returned.
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_NAME + " = ?  OR " + Columns.COLUMN_E_NAME + " = ?", new String[]{ cityName, cityName}, null);
        while (cursor.moveToNext()) {
            city = cursorToCity(cursor);
        }
        cursor.close();
        return city;
    }

    /**
     * 根据城市E名称查询城市信息
     *
     * @param db
     * @param cityEName
     * @return
     */
    @SuppressWarnings("resource")
    public synchronized List<City> getCitiesByCityEName(SQLiteDatabase db, String cityEName) {
        List<City> list = new ArrayList<City>();
        // The trailing % makes this a prefix match; SQLite's LIKE ignores ASCII case by default,
        // and any % or _ inside the input also act as wildcards.
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_E_NAME + " like ?", new String[]{cityEName + "%"}, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            list.add(city);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据城市名称查询城市信息
     *
     * @param db
     * @param cityName
     * @return
     */
    @SuppressWarnings("resource")
    public synchronized List<City> getCitiesByCityName(SQLiteDatabase db, String cityName) {
        List<City> list = new ArrayList<City>();
        // Prefix match on name, with the same LIKE rules as the ename search.
        Cursor cursor = query(db, getColumns(), Columns.COLUMN_NAME + " like ?", new String[]{cityName + "%"}, null);
        while (cursor.moveToNext()) {
            City city = cursorToCity(cursor);
            list.add(city);
        }
        cursor.close();
        return list;
    }


    /**
     * Reads the first five positions of a getColumns cursor; the country code at index 5 is not
     * copied into City.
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


    @Override
    public String getName() {
        return NAME;
    }

}
