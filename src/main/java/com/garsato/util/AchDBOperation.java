/*
 * Writes and reads rows of the ach_info table through AchDBHelper, which opens the database on
 * each call.
 */
package com.garsato.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AchDBOperation {

	private AchDBHelper dbHelper;

	public AchDBOperation(Context context) {
		dbHelper = new AchDBHelper(context);
	}

	/**添加成就,返回刚插入的数据id*/
	public int addGotAch(String achitem, String title, String desc, int badge){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Values are bound as arguments, and a duplicate achitem breaks the UNIQUE constraint,
			// throws SQLException and yields -1.
			db.execSQL("insert into ach_info(achitem, title, desc, badge) values(?, ?, ?, ?)",
					new Object[]{achitem, title, desc, badge});
		} catch (SQLException e) {
			Log.e("TEST", "insert sql exception:"+e.toString());
			return -1;
		}
		//获取刚插入的数据id  
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int content = cursor.getInt(0);
		cursor.close();

		return content;
	}

	/**获取一条成就信息*/
	public Cursor getGotAch(String achitem){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it; it is empty when no row has that
		// key.
		return db.rawQuery("select * from ach_info where achitem=?", new String[]{achitem});
	}

	/**获取成就表中所有的成就信息*/
	public Cursor getAllGotAch(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery("select * from ach_info", null);
	}
}
