/*
 * Opens one SQLite file holding the vote, left-menu and meeting tables, and builds all three from
 * the schema strings in the meta classes. On any version change every table is dropped and
 * rebuilt, so stored rows do not survive an upgrade.
 */
package com.milelio.gongqing.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milelio.gongqing.db.meta.LeftMenuMetaData;
import com.milelio.gongqing.db.meta.MeetMetaData;
import com.milelio.gongqing.db.meta.VoteMetaData;
import com.milelio.share.util.Util;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "gongqin.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	public static final int DATABASE_VERSION = 2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VoteMetaData.CREATE_TABLE_SQL);
		db.execSQL(LeftMenuMetaData.CREATE_TABLE_SQL);
		db.execSQL(MeetMetaData.CREATE_TABLE_SQL);
		Util.LOG("==================onCreate", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(VoteMetaData.DROP_TABLE_SQL);
		db.execSQL(LeftMenuMetaData.DROP_TABLE_SQL);
		db.execSQL(MeetMetaData.DROP_TABLE_SQL);
		Util.LOG("==================onUpgrade", "onUpgrade");
		// Recreating after the drops gives the same empty schema a fresh install gets.
		onCreate(db);
	}

}
