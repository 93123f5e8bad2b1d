/*
 * Names the meeting table and its columns and holds its create and drop SQL, used by DBHelper and
 * MeetMenuLogic.
 */
package com.milelio.gongqing.db.meta;

import android.provider.BaseColumns;

public class MeetMetaData implements BaseColumns {
	
	public static final String TABLE_NAME = "meeting";
	
	public static final String MENU_ID = "id";
	
	public static final String MENU_NAME = "name";
	
	public static final String MENU_CALL_DATE = "call_date";
	
	public static final String MENU_CALL_ADDRESS = "call_address";
	
	public static final String MENU_ATTENTION = "attention";
	
	public static final String MENU_ARRANGE = "arrange";
	
	public static final String MENU_ATTENDEE = "attendee";
	
	public static final String MENU_LAT = "lat";
	
	public static final String MENU_LNG = "lng";
	
	/**
	 * SQLite matches column names without regard to case, so the capital S here does not set this
	 * column apart.
	 */
	public static final String MENU_MATERIALSTR = "materialStr";
	
	/**
	 * Every data column, including id, lat and lng, is TEXT, matching the getString reads in
	 * MeetMenuLogic.getMeeting.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ MENU_ID + " TEXT,"
		+ MENU_NAME + " TEXT,"
		+ MENU_CALL_DATE + " TEXT,"
		+ MENU_CALL_ADDRESS + " TEXT,"
		+ MENU_ATTENTION + " TEXT,"
		+ MENU_ARRANGE + " TEXT,"
		+ MENU_ATTENDEE + " TEXT,"
		+ MENU_LAT + " TEXT,"
		+ MENU_LNG + " TEXT,"
		+ MENU_MATERIALSTR + " TEXT)";
	
	/**
	 * IF EXISTS lets onUpgrade run even when the table was never created.
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
		+ TABLE_NAME;
	
}
