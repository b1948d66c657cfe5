/*
 * Stores chat messages in the message table through the SQLite helper and reads them back. add()
 * inserts a row and returns its id, which update(), del() and getMsgById() take to find that row.
 * Methods that return a Cursor leave closing it to the caller.
 */
package com.garsato.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsato.util.SQLite;

/**
 *
 * 消息业务类
 * 
 * 
 */
public class MessageService {

	private SQLite sqlite;

	public MessageService(Context context) {

		sqlite = new SQLite(context);

	}

	/**
	 * 将消息写入数据库
	 * 
	 * @param message
	 * @return 返回消息ID
	 */
	public int add(TalkMessage message) {

		SQLiteDatabase db = sqlite.getWritableDatabase();
		// The other column receives the message's weather value.
		db.execSQL(
						"insert into message(content,type,ref,openid,time,isfail,duration,other) values(?,?,?,?,?,?,?,?)",
						new Object[] { message.getText(), message.getType(),
								message.getRef(), message.getOpenid(),
								message.getTime(), message.getIsFail(),
								message.getDuration(), message.getWeather() });

		// LAST_INSERT_ROWID is read on the same connection right after the insert, so it gives
		// this row's id.
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);

		cursor.close();

		return id;
	}

	public Cursor getMsgById(Integer id) {
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from message where id=?",
				new String[] { id.toString() });
		return cursor;
	}
	
	/**
	 * 更新发送的状态
	 * 
	 * @param id
	 * @param isfail
	 */
	public void update(int id, int isfail) {
		SQLiteDatabase db = sqlite.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isfail", isfail);
		String whereClause = "id=?";
		String[] whereArgs = { id + "" };
		db.update("message", cv, whereClause, whereArgs);

	}

	/**
	 * 用Cursor获取聊天记录
	 * 
	 * @param firstResult
	 * @param maxResult
	 * @return Cursor
	 */
	public Cursor getCursorScrollData(Integer firstResult, Integer maxResult) {
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// Pages backwards: with firstResult 100 and maxResult 20 it returns at most 20 rows whose
		// id is below 100, highest id first. Passing the smallest id seen then fetches the next
		// older page.
		Cursor cursor = db.rawQuery(
				"select * from message  where id<? ORDER BY id DESC limit ?",
				new String[] { firstResult.toString(), maxResult.toString() });
		return cursor;
	}

	/**
	 * 删除一条消息
	 * 
	 * @param id
	 */
	public void del(int id) {
		SQLiteDatabase db = sqlite.getReadableDatabase();
		String whereClause = "id=?";
		String[] whereArgs = { id + "" };
		db.delete("message", whereClause, whereArgs);

	}

	/**
	 * 清除聊天数据
	 */
	public void clear() {
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// A null where clause deletes every row in message.
		db.delete("message", null, null);
	}
}
