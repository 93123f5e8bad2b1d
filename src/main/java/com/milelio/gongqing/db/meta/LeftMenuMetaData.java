/*
 * Names the left_menu table and its columns and holds the SQL to create and drop it, used by
 * DBHelper and LeftMenuLogic.
 */
package com.milelio.gongqing.db.meta;

import android.provider.BaseColumns;

public class LeftMenuMetaData implements BaseColumns {
	
	public static final String TABLE_NAME = "left_menu";
	
	public static final String MENU_ID = "id";
	
	public static final String MENU_ICON = "icon";
	
	public static final String MENU_TYPE = "type";
	
	public static final String MENU_NAME = "name";
	
	public static final String MENU_CHILDS = "childs";
	
	public static final String MENU_API = "api";
	
	/**
	 * Stored as INTEGER; LeftMenuLogic reads it with getInt.
	 */
	public static final String MENU_HAS_CHILD = "haschild";
	
	/**
	 * The row key is _ID from BaseColumns, so the menu's own id sits in a separate column.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ MENU_ID + " INTEGER,"
		+ MENU_ICON + " TEXT,"
		+ MENU_TYPE + " TEXT,"
		+ MENU_NAME + " TEXT,"
		+ MENU_CHILDS + " TEXT,"
		+ MENU_API + " TEXT,"
		+ MENU_HAS_CHILD + " INTEGER)";
	
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
		+ TABLE_NAME;

}
