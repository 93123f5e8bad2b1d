/*
 * Names the vote_times table, whose rows are vote and item id pairs, and holds its create and drop
 * SQL.
 */
package com.milelio.gongqing.db.meta;

import android.provider.BaseColumns;

public class VoteMetaData implements BaseColumns {
	
	public static final String TABLE_NAME = "vote_times";
	
	public static final String META_VOTE_ID = "vote_id";
	
	public static final String META_ITEM_ID = "item_id";
	
	/**
	 * No unique constraint is declared, so only VoteLogic's checks keep pairs from repeating.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + "("
		+ _ID + " INTEGER PRIMARY KEY,"
		+ META_VOTE_ID + " INTEGER,"
		+ META_ITEM_ID + " INTEGER)";
	
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
		+ TABLE_NAME;

}
