/*
 * Stores a user's labels in the "label" table, split by the labelType column into ordered "tags"
 * rows and one "all" row. The JSON refresh path wipes the table and rewrites the tags and then
 * "all" inside one transaction, while saveLable replaces only the "tags" rows from a ChannelItem
 * list. Read methods turn rows back into ChannelItem lists, JSON or an id string, and rely on
 * getColumns keeping the id, name, icon, sortId, type order for cursor indexes. Most public
 * methods open the database through DatabaseManager and close it before returning; deleteLabel
 * instead works on a database the caller supplies.
 */
package com.brarara.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.ChannelItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LabelTable extends SQLTable {

	/**
	 * The holder class is loaded, and the single instance built, on the first call here.
	 */
	public static synchronized LabelTable getInstance() {
		return LabelHolder.INSTANCE;
	}
	
	private LabelTable() {
		
	}
	
	/**
	 * Table name used by the upgrade drop and by the direct delete calls below.
	 */
	public static final String NAME = "label";
	
	public static final class Columns {
		public static final String COLUMN_LABEL_ID = "labelId";
		public static final String COLUMN_LABEL_NAME = "labelName";
		public static final String COLUMN_LABEL_ICON = "labelIcon";
		public static final String COLUMN_LABEL_SORTID = "labelSortId";
		public static final String COLUMN_LABEL_TYPE = "labelType";
		public static final String COLUMN_USER_ID = "userId";
	}
	
	private static final class LabelHolder {
		public static final LabelTable INSTANCE = new LabelTable();
	}
	
	@Override
	protected Map<String, String> getColumnMapping() {
		// LinkedHashMap keeps the put order, so iterating the mapping yields the columns in the
		// order listed here.
		Map<String, String> mapping = new LinkedHashMap<String, String>();
		mapping.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		mapping.put(Columns.COLUMN_LABEL_ID, "LONG NOT NULL");// 标签Id
		mapping.put(Columns.COLUMN_LABEL_NAME, "TEXT NOT NULL");// 标签名称
		mapping.put(Columns.COLUMN_LABEL_ICON, "TEXT NOT NULL");// 标签Icon
		mapping.put(Columns.COLUMN_LABEL_SORTID, "INGEGER NOT NULL ");// 排列序号
		mapping.put(Columns.COLUMN_LABEL_TYPE, "TEXT NOT NULL ");// 全部类型(tags,all)
		return mapping;
	}
	
	@Override
	protected String getUniqueConstraint() {
		// The _id column is autoincremented and never put by this class, so inserts here do not
		// hit this constraint.
		return "UNIQUE (_id) ON CONFLICT REPLACE";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Only databases coming from version 5 or 6 get the table dropped and recreated, which
	    // discards every stored label; other upgrades keep the rows.
	    if(oldVersion == 5 || oldVersion == 6){
	        db.execSQL("DROP TABLE " + NAME); 
	        db.execSQL(LabelTable.getInstance().toCreateQuery());
	    }
	}

	/**
	 * 创建标签(添加/修改标签用)
	 * @param jsonObject
	 * @param labelType(tags,
	 *            all)
	 * @return
	 */
	public synchronized long createLabel(JsonObject jsonObject, String labelType) {
		// Every label added through this path gets sortId 0, so its place among the other rows is
		// not set by sort number.
		ContentValues values = getContentValues(
				JsonUtil.jsonElementToLong(jsonObject.get("id")),
				JsonUtil.jsonElementToString(jsonObject.get("name")),
				JsonUtil.jsonElementToString(jsonObject.get("icon")), 0,
				labelType);
		long id = insert(DatabaseManager.getInstance().openDatabase(), null,
				values);
		// The id returned by insert is kept in a local, so it can still be returned after the
		// database is released.
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}
	
	/**
	 * Builds the values for one row; callers supply the sort number and the type text.
	 */
	private static ContentValues getContentValues(long labelId, String labelName,
			String labelIcon, int sortId, String labelType) {
		ContentValues values = new ContentValues();
		values.put(Columns.COLUMN_LABEL_ID, labelId);
		values.put(Columns.COLUMN_LABEL_NAME, labelName);
		values.put(Columns.COLUMN_LABEL_ICON, labelIcon);
		values.put(Columns.COLUMN_LABEL_SORTID, sortId);
		values.put(Columns.COLUMN_LABEL_TYPE, labelType);
		return values;
	}
	
	/**
	 * 创建标签
	 * @return
	 */
	public synchronized long createLabel(long labelId, String labelName,
			String labelIcon, int sortId, String labelType) {
		ContentValues values = getContentValues(labelId, labelName, labelIcon,
				sortId, labelType);
		long id = insert(DatabaseManager.getInstance().openDatabase(), null,
				values);
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * 创建标签(刷新标签用)
	 */
	public synchronized void createLabel(JsonObject mJsonObject) {
		// Expects "tags" to hold an array of label objects and "all" to hold a single label
		// object.
		JsonArray array = JsonUtil.jsonElementToArray(mJsonObject.get("tags"));
		JsonObject mallLabel = JsonUtil.jsonElementToJsonObject(mJsonObject
				.get("all"));
		String labelType = null;
		SQLiteDatabase database = DatabaseManager.getInstance()
				.openDatabase();
		// Running the delete and all inserts in one transaction commits the whole refresh
		// together.
		database.beginTransaction();
		// 删除表数据
		database.delete(NAME, null, null);
		int sortId = 0;
		// One iteration beyond the tags array writes the "all" label last; with three tags, length
		// is 4, the tags get sortId 0, 1 and 2, and "all" gets sortId 3. With an empty array only
		// "all" is written, with sortId 0.
		int length = array.size() + 1;
		for (int i = 0; i < length; i++, sortId++) {
			JsonObject object;
			if (i == (length - 1)) {
				object = mallLabel;
				labelType = "all";
			} else {
				object = array.get(i).getAsJsonObject();
				labelType = "tags";
			}
			ContentValues values = getContentValues(
					JsonUtil.jsonElementToLong(object.get("id")),
					JsonUtil.jsonElementToString(object.get("name")),
					JsonUtil.jsonElementToString(object.get("icon")), sortId,
					labelType);
			insert(database, null, values);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 保存标签(排序用)
	 * 
	 * @param list
	 */
	public synchronized void saveLable(ArrayList<ChannelItem> list,
			String labelType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Only rows of type "tags" are removed, so the "all" row written by the refresh survives;
		// new rows are then inserted with the caller's labelType.
		delete(db, Columns.COLUMN_LABEL_TYPE + "= ?", new String[] { "tags" });
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ChannelItem object = list.get(i);
			// A null icon is stored as an empty string because the icon column is declared NOT
			// NULL; each item's orderId becomes its sortId.
			ContentValues values = getContentValues(object.getId(),
					object.getName(), (object.getIcon() != null ? object
							.getIcon() : ""), object.getOrderId(), labelType);
			insert(db, null, values);
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * The cursor readers below use fixed indexes 0 to 4, which depend on this order: id, name,
	 * icon, sortId, type.
	 */
	private String[] getColumns() {
		return new String[] { Columns.COLUMN_LABEL_ID,
				Columns.COLUMN_LABEL_NAME, Columns.COLUMN_LABEL_ICON,
				Columns.COLUMN_LABEL_SORTID, Columns.COLUMN_LABEL_TYPE };
	}

	/**
	 * 查询tags类型的标签
	 * @return
	 */
	@SuppressWarnings("resource")
	public synchronized ArrayList<ChannelItem> getChannelList() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String selection = Columns.COLUMN_LABEL_TYPE + " = ?";
		String[] selectionArgs = { "tags" };
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		// No order argument is passed, so rows come back in whatever order the query yields, not
		// sorted by sortId.
		Cursor cursor = super.query(db, getColumns(), selection, selectionArgs, null);
		while (cursor.moveToNext()) {
			ChannelItem item = new ChannelItem();
			item.setId(cursor.getLong(0));
			item.setName(cursor.getString(1));
			item.setIcon(cursor.getString(2));
			item.setOrderId(cursor.getInt(3));
			// Every item read from storage starts unselected.
			item.setSelected(0);
			list.add(item);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 拼接标签Id字符串
	 * 
	 * @param context
	 * @return [id1,id2,...]
	 */
	public synchronized String getChannelIdStr(Context context) {
		// Calling this synchronized method from another one on the same instance works because
		// Java monitors are reentrant.
		ArrayList<ChannelItem> list = getChannelList();
		int size = list.size();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		// The comma goes only between ids: channels with ids 12 and 7 give "[12,7]", and no
		// channels give "[]".
		for (int i = 0; i < size; i++) {
			ChannelItem item = list.get(i);
			buffer.append(item.getId());
			if (i < (size - 1)) {
				buffer.append(",");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * 标签数据转为JsonObject
	 * 
	 * @return
	 */
	@SuppressWarnings("resource")
	public synchronized JsonObject getDataToJsonObj() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		JsonObject jsonObject = new JsonObject();
		Cursor cur = query(db, getColumns(), null, null, null);
		JsonArray array = new JsonArray();
		while (cur.moveToNext()) {
			// Rows typed "all" fill the "all" member, and each add replaces the previous one, so
			// the last such row read wins; every other type goes into the shared tags array.
			if (cur.getString(4).equals("all")) {
				JsonObject obj = new JsonObject();
				obj.addProperty("id", cur.getLong(0));
				obj.addProperty("name", cur.getString(1));
				obj.addProperty("icon", cur.getString(2));
				jsonObject.add("all", obj);
			} else {
				JsonObject obj = new JsonObject();
				obj.addProperty("id", cur.getLong(0));
				obj.addProperty("name", cur.getString(1));
				obj.addProperty("icon", cur.getString(2));
				array.add(obj);
			}
			// Re-adding the same array on each pass only rebinds "tags"; with no rows, neither
			// "all" nor "tags" appears in the result.
			jsonObject.add("tags", array);
		}
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return jsonObject;
	}

	/**
	 * 删除标签
	 * 
	 * @param db
	 * @param labelId
	 */
	public synchronized void deleteLabel(SQLiteDatabase db, long labelId) {
		// The caller owns db, which is neither opened nor closed here; every row carrying that
		// labelId is removed, whatever its type.
		db.delete(NAME, Columns.COLUMN_LABEL_ID + " = ? ",
				new String[] { String.valueOf(labelId) });
	}

	/**
	 * 查询用户所有标签
	 * @return
	 */
	@SuppressWarnings("resource")
	public synchronized JsonArray selectLabel() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Rows of both types are returned with only id, name and icon, so this output carries no
		// type or sort number.
		Cursor cur = query(db, getColumns(), null, null, null);
		JsonArray array = new JsonArray();
		while (cur.moveToNext()) {
			JsonObject obj = new JsonObject();
			obj.addProperty("id", cur.getLong(0));
			obj.addProperty("name", cur.getString(1));
			obj.addProperty("icon", cur.getString(2));
			array.add(obj);
		}
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return array;
	}

	/**
	 * 获取标签个数
	 * 
	 * @return
	 */
	public synchronized int getLabelCount() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int count = 0;
		// Passing null columns selects every column; only the row count, across both types, is
		// used.
		Cursor cur = query(db, null, null, null, null);
		count = cur.getCount();
		cur.close();
		DatabaseManager.getInstance().closeDatabase();
		return count;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
