/*
 * Opens robot_chat.db at schema version 4 and creates one message table with an autoincrement id
 * plus content, ref, type, openid, time, isfail, other and duration columns.
 */
package com.garsato.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper {

	private final static String DATABASENAME = "robot_chat.db";//数据库名
	private final static int DATABASEVERSION = 4;//数据库版本 

	public SQLite(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override         
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (id integer primary key autoincrement, content varchar(256), " +
				"ref varchar(32), type integer, openid varchar(64), time varchar(32), isfail integer" +
				", other varchar(256), duration integer)");         
	}

	@Override         
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored messages are lost
		// on upgrade.
		db.execSQL("DROP TABLE IF EXISTS message");     
		onCreate(db);
	}          
}
