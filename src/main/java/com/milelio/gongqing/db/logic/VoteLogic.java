/*
 * Records locally which vote choices have been cast, as vote_id and item_id pairs in the
 * vote_times table, through a lazily built singleton. addVote skips a pair already present,
 * addTxtVote skips any vote id already present, and getVotes counts the rows for one vote id.
 * Every method opens a database and closes it before returning, so a check and the insert after it
 * run on separate openings.
 */
package com.milelio.gongqing.db.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelio.gongqing.db.helper.DBHelper;
import com.milelio.gongqing.db.meta.VoteMetaData;

public class VoteLogic {
	
	private static DBHelper dbHelper = null;
	private static VoteLogic instance = null;
	
	private VoteLogic () {
		
	}
	
	public static VoteLogic getInstance(Context context) {
		if (instance == null) {
			instance = new VoteLogic();
			dbHelper = new DBHelper(context);
		}
		return instance;
	}
	
	public boolean isVoted(int vote_id, int item_id) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The ids are ints joined straight into the SQL, giving for example "where vote_id = 3 and
		// item_id = 7".
		String sql = "select * from " + VoteMetaData.TABLE_NAME + " where "
		+ VoteMetaData.META_VOTE_ID + " = " + vote_id + " "
		+ "and " + VoteMetaData.META_ITEM_ID + " = " + item_id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			ret = true;
		}
		cursor.close();
		db.close();
		return ret;
	}
	
	public void addVote(int vote_id, int item_id) {
		// Checking first keeps each pair to one row; calling addVote(3, 7) twice leaves a single
		// row.
		boolean isVoted = isVoted(vote_id, item_id);
		if (isVoted == false) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(VoteMetaData.META_VOTE_ID, vote_id);
			cv.put(VoteMetaData.META_ITEM_ID, item_id);
			db.insert(VoteMetaData.TABLE_NAME, null, cv);
			db.close();
		}
	}
	
	/**
	 * Counts the stored rows for the vote, i.e. how many items were chosen: two rows for vote 3
	 * give 2, and none give 0.
	 */
	public int getVotes(int vote_id) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + VoteMetaData.TABLE_NAME + " where "
		+ VoteMetaData.META_VOTE_ID + " = " + vote_id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			count = cursor.getCount();
		}
		cursor.close();
		db.close();
		return count;
	}
	
	// A text vote allows a single entry per vote, whatever the item.
	public void addTxtVote (int vote_id, int item_id) {
		// Because the check uses only vote_id, a row left by addVote for the same vote also blocks
		// this insert.
		boolean isTxtVoted = isTxtVoted(vote_id);
		if (isTxtVoted == false) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(VoteMetaData.META_VOTE_ID, vote_id);
			cv.put(VoteMetaData.META_ITEM_ID, item_id);
			db.insert(VoteMetaData.TABLE_NAME, null, cv);
			db.close();
		}
	}
	
	/**
	 * True when any row exists for the vote, whichever item it holds.
	 */
	public boolean isTxtVoted (int vote_id) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + VoteMetaData.TABLE_NAME + " where "
		+ VoteMetaData.META_VOTE_ID + " = " + vote_id + " ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			ret = true;
		}
		cursor.close();
		db.close();
		return ret;
	}

}
