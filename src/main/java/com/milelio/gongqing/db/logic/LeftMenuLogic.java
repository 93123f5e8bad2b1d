/*
 * Caches the side-menu list in the left_menu table through one lazily created instance and a
 * static DBHelper. saveLeftMenu replaces every stored row with the given list, and getLeftMenus
 * reads the rows back field by field. Both methods open a database and close it before returning.
 */
package com.milelio.gongqing.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.db.helper.DBHelper;
import com.milelio.gongqing.db.meta.LeftMenuMetaData;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuLogic {
	
	private static DBHelper dbHelper = null;
	private static LeftMenuLogic instance = null;
	
	private LeftMenuLogic () {
		
	}
	
	/**
	 * Only the first Context passed builds the helper; later calls reuse it and ignore their
	 * argument.
	 */
	public static LeftMenuLogic getInstance(Context context) {
		if (instance == null) {
			instance = new LeftMenuLogic();
			dbHelper = new DBHelper(context);
		}
		return instance;
	}
	
	public void saveLeftMenu(List<LeftMenuItem> lefts) {
		// A null list leaves the stored menu untouched, while an empty list still clears it.
		if (lefts != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Old rows are deleted first, so the table ends up holding just this list: three items
			// saved give three rows, whatever was there before.
			clear(db);
			int size = lefts.size();
			for (int i=0; i<size; i++) {
				LeftMenuItem item = lefts.get(i);
				ContentValues cv = new ContentValues();
				cv.put(LeftMenuMetaData.MENU_API, item.api);
				// childObj goes into the childs column as text.
				cv.put(LeftMenuMetaData.MENU_CHILDS, item.childObj);
				cv.put(LeftMenuMetaData.MENU_HAS_CHILD, item.hasChild);
				cv.put(LeftMenuMetaData.MENU_ICON, item.icon);
				cv.put(LeftMenuMetaData.MENU_ID, item.id);
				cv.put(LeftMenuMetaData.MENU_NAME, item.name);
				cv.put(LeftMenuMetaData.MENU_TYPE, item.type);
				db.insert(LeftMenuMetaData.TABLE_NAME, null, cv);
			}
			db.close();
		}
	}
	
	public List<LeftMenuItem> getLeftMenus() {
		// This stays null when the table has no rows, so callers get null rather than an empty
		// list.
		List<LeftMenuItem> lefts = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + LeftMenuMetaData.TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			lefts = new ArrayList<LeftMenuItem>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				LeftMenuItem item = new LeftMenuItem();
				item.api = cursor.getString(cursor.getColumnIndex(LeftMenuMetaData.MENU_API));
				item.childObj = cursor.getString(cursor.getColumnIndex(LeftMenuMetaData.MENU_CHILDS));
				item.hasChild = cursor.getInt(cursor.getColumnIndex(LeftMenuMetaData.MENU_HAS_CHILD));
				item.icon = cursor.getString(cursor.getColumnIndex(LeftMenuMetaData.MENU_ICON));
				item.id = cursor.getInt(cursor.getColumnIndex(LeftMenuMetaData.MENU_ID));
				item.name = cursor.getString(cursor.getColumnIndex(LeftMenuMetaData.MENU_NAME));
				item.type = cursor.getString(cursor.getColumnIndex(LeftMenuMetaData.MENU_TYPE));
				lefts.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return lefts;
	}
	
	/**
	 * Uses the caller's open database and does not close it; saveLeftMenu relies on this to keep
	 * inserting afterwards.
	 */
	public synchronized void clear(SQLiteDatabase db) {
		String sql = "delete from " + LeftMenuMetaData.TABLE_NAME;
		db.execSQL(sql);
	}

}
