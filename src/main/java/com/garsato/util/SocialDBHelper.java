/*
 * Opens social_chat.db at version 2 and creates a chat_message table that already includes the
 * status column used to mark cleared conversations.
 */
package com.garsato.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SocialDBHelper extends SQLiteOpenHelper {
	private final static String SOCIAL_DATABASE_NAME = "social_chat.db";//数据库名
	private final static int DATABASEVERSION = 2;//数据库版本 

	public SocialDBHelper(Context context) {
		super(context, SOCIAL_DATABASE_NAME, null, DATABASEVERSION);
	}

	@Override         
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chat_message (id integer primary key autoincrement, userid integer(11) not null, opuserid integer(11) not null, opnick varchar(255) not null, opheadshow varchar(32) not null, content varchar(256), " +
				"ref varchar(32), type integer not null, time integer(11) not null, isfail integer, duration integer, status integer)"); 
	}

	@Override         
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled: it adds status with default 0, so existing rows
		// read as not cleared, and any other version pair leaves the schema unchanged.
		if(oldVersion==1 && newVersion==2){
			db.execSQL("ALTER TABLE chat_message ADD status integer DEFAULT 0");
		}
	}
}
