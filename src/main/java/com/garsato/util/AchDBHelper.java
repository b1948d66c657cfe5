/*
 * Creates and opens the SQLite file "ach.db" through SQLiteOpenHelper, with a single ach_info
 * table holding one row per achievement key.
 */
package com.garsato.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AchDBHelper extends SQLiteOpenHelper {
	private static final String ACH_DATABASE_NAME = "ach.db";
	/**
	 * Raising this makes onUpgrade run, and its empty body leaves the existing table unchanged.
	 */
	private static final int DATABASEVERSION= 1;
	public AchDBHelper(Context context) {
		super(context, ACH_DATABASE_NAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE (achitem) makes a second insert with the same key fail.
		db.execSQL("CREATE TABLE ach_info(id integer primary key autoincrement, achitem varchar(255) not null, title varchar(255) not null, " +
				"desc varchar(255) not null, badge integer not null, UNIQUE (achitem))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
