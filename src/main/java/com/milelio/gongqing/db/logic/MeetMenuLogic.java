/*
 * Keeps a meeting record in the meeting table, using the same lazily built singleton and static
 * DBHelper pattern. saveMeeting empties the table and inserts the given meeting, getMeeting turns
 * the first row back into a Meeting, and clearData empties the table for outside callers. Each
 * public call opens its own database and closes it before returning.
 */
package com.milelio.gongqing.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.helper.DBHelper;
import com.milelio.gongqing.db.meta.MeetMetaData;

public class MeetMenuLogic {
	
	private static DBHelper dbHelper = null;
	private static MeetMenuLogic instance = null;
	
	private MeetMenuLogic () {
		
	}
	
	/**
	 * Only the first Context builds the helper; later ones are ignored.
	 */
	public static MeetMenuLogic getInstance(Context context) {
		if (instance == null) {
			instance = new MeetMenuLogic();
			dbHelper = new DBHelper(context);
		}
		return instance;
	}
	
	// Only one meeting is kept: the table is cleared before each save.
	public void saveMeeting(Meeting meeting) {
		// A null meeting leaves any stored one in place.
		if (meeting != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			clear(db);
			ContentValues cv = new ContentValues();
			// Every field, including lat and lng, is written into a TEXT column.
			cv.put(MeetMetaData.MENU_ARRANGE, meeting.arrange);
			cv.put(MeetMetaData.MENU_ATTENTION, meeting.attention);
			cv.put(MeetMetaData.MENU_CALL_ADDRESS, meeting.call_address);
			cv.put(MeetMetaData.MENU_CALL_DATE, meeting.call_date);
			cv.put(MeetMetaData.MENU_ID, meeting.id);
			cv.put(MeetMetaData.MENU_MATERIALSTR, meeting.materialStr);
			cv.put(MeetMetaData.MENU_NAME, meeting.name);
			cv.put(MeetMetaData.MENU_ATTENDEE, meeting.attendee);
			cv.put(MeetMetaData.MENU_LAT, meeting.lat);
			cv.put(MeetMetaData.MENU_LNG, meeting.lng);
			db.insert(MeetMetaData.TABLE_NAME, null, cv);
			db.close();
		}
	}
	
	public Meeting getMeeting() {
		Meeting meeting = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + MeetMetaData.TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// With an empty table the method returns null.
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first row is read; saveMeeting's clear-then-insert keeps the table at one
			// row.
			cursor.moveToFirst();
			meeting = new Meeting();
			meeting.arrange = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_ARRANGE));
			meeting.attendee = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_ATTENDEE));
			meeting.attention = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_ATTENTION));
			meeting.call_address = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_CALL_ADDRESS));
			meeting.call_date = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_CALL_DATE));
			meeting.id = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_ID));
			meeting.materialStr = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_MATERIALSTR));
			meeting.name = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_NAME));
			meeting.lat = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_LAT));
			meeting.lng = cursor.getString(cursor.getColumnIndex(MeetMetaData.MENU_LNG));
		}
		cursor.close();
		db.close();
		return meeting;
	}
	
	/**
	 * Leaves the database open for the insert that follows in saveMeeting.
	 */
	private void clear(SQLiteDatabase db) {
		String sql = "delete from " + MeetMetaData.TABLE_NAME;
		db.execSQL(sql);
	}
	
	/**
	 * Unlike clear, this opens and closes its own database, so callers need no handle.
	 */
	public void clearData() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from " + MeetMetaData.TABLE_NAME;
		db.execSQL(sql);
		db.close();
	}

}
