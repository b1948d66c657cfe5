/*
 * Wraps SocialDBHelper with the chat_message queries: inserting a message, loading one message or
 * a page of them, updating the failure flag, deleting, clearing a conversation and checking for
 * near-duplicates before an insert. Clearing sets status to 2 instead of deleting rows, and the
 * paging query skips status 2, so cleared messages stay stored but drop out of scroll results.
 * Methods that return a cursor leave closing it to the caller.
 */
package com.garsato.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsato.object.SocialTalkMessage;

public class SocialDBOperation{
	private SocialDBHelper dbHelper;  

	public SocialDBOperation(Context context) {  
		dbHelper = new SocialDBHelper(context);  
	} 

	/**
	 * 单条增加一条聊天记录
	 * @param msg
	 */
	public int add(SocialTalkMessage msg){
		int id = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// New rows always start with status 0.
		db.execSQL("insert into chat_message(userid, opuserid, opnick, opheadshow, content, ref, type, time, isfail, duration, status) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{msg.getMsguserid(), msg.getOpuserid(), msg.getOpusernick(), msg.getOpheadshow(), msg.getText(),msg.getRef(),msg.getType(),msg.getTime(),msg.getIsFail(),msg.getDuration(),0});
		// LAST_INSERT_ROWID is tracked per connection, so it reads the id of the insert just made
		// on this same database object.
		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
		cursor.moveToFirst();
		id = cursor.getInt(0);
		cursor.close();
		return id;
	}
	
	public Cursor getMsgById( Integer id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();  
		// The returned cursor stays open for the caller to close.
		return db.rawQuery("select * from chat_message where id=?",new String[]{id.toString()});
	}
	
	/**
	 * 更新发送状态
	 * @param id
	 * @param isfail
	 */
	public void updateFailStatus(int id, int isfail){
		   SQLiteDatabase db = dbHelper.getWritableDatabase();
		   ContentValues cv = new ContentValues();
		   cv.put("isfail", isfail);
		   String whereClause = "id=?";
		   String[] whereArgs = {id+""};
		   db.update("chat_message", cv, whereClause, whereArgs);
	}
	
	/**
	 * 指定当前聊天用户开始，得到resultCount条卷动数据（不含已清空的记录）
	 * @param opuserid
	 * @param timeset
	 * @param msg_id
	 * @param resultCount
	 * @return
	 */
	public Cursor getCursorScrollData(Integer opuserid, Long timeset, Integer msg_id, Integer resultCount){
		SQLiteDatabase db = dbHelper.getReadableDatabase();  
		// Selects messages at or before timeset in which the given user is on either side,
		// excluding msg_id and cleared rows, newest first, at most resultCount rows; the string
		// arguments still compare numerically because these columns have integer affinity.
		Cursor cursor = db.rawQuery("select * from chat_message where time<=? and (userid=? or opuserid=?) and id<>? and status<>? ORDER BY time DESC limit ?",
				new String[]{timeset.toString(), opuserid.toString(), opuserid.toString(), msg_id.toString(), String.valueOf(2), resultCount.toString()});
		return cursor;
	}

	/**
	 * 删除聊天记录
	 * 
	 * @param id
	 */
	public void del(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "id=?";
		String[] whereArgs = { id + "" };
		db.delete("chat_message", whereClause, whereArgs);
	}
	
	/**
	 * 清空会话
	 * @param opuserid
	 * @return
	 */
	public boolean claerMsg(String opuserid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", 2);
		String whereClause = "userid=? or opuserid=?";
		String[] whereArgs = {opuserid,opuserid};
		// update returns the number of changed rows, so false means the user appears in no
		// message; rows that were already cleared still count as changed.
		int reCode = db.update("chat_message", values, whereClause, whereArgs);
		if(reCode==0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 插入前检测是否已存在数据
	 * @param createtime
	 * @param ref
	 * @return true 有数据 false 无数据
	 */
	public boolean ifExistData(String userid, Long createtime, Integer type, String content, String ref){
		SQLiteDatabase db = dbHelper.getReadableDatabase();  
		// Matches a window of five either side, e.g. createtime 1000 checks times 995 to 1005
		// inclusive.
		Long maxTime = createtime+5;
		Long minTime = createtime-5;
		
		// Types 1 and 4 match on content; every other type matches on ref.
		if(type == 1 || type == 4){
			Cursor cursor = db.rawQuery("select * from chat_message where userid=? and content=? and time<=? and time>=?",new String[]{userid, content, String.valueOf(maxTime), String.valueOf(minTime)});
			int count = cursor.getCount();
			cursor.close();
			if (count!=0){
				return true;
			}
		}else{
			Cursor cursor = db.rawQuery("select * from chat_message where userid=? and ref=? and time<=? and time>=?",new String[]{userid, ref, String.valueOf(maxTime), String.valueOf(minTime)});
			int count = cursor.getCount();
			cursor.close();
			if (count!=0){
				return true;
			}
		}
		return false;
	}
}
