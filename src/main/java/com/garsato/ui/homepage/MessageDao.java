/*
 * Keeps chat messages in the SQLite message table: inserts one ChatSettings as a row and returns
 * its id, sets a row's isfail value, pages through rows by descending id, and deletes one row or
 * all of them.
 */
package com.garsato.ui.homepage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.ChatSettings;
import unnamed.RobotChatDbHelper;

public class MessageDao {
    private RobotChatDbHelper dbHelper;

    public MessageDao(Context context) {
        dbHelper = new RobotChatDbHelper(context);
    }

    public int insertMessage(ChatSettings chatSettings) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "insert into message(content,type,ref,openid,time,isfail,duration,other,listen) values(?,?,?,?,?,?,?,?,?)";
        // Getter values bind in order to the listed columns, with enabled stored as 1 or 0 in
        // listen.
        database.execSQL(sql, new Object[]{chatSettings.getName(), chatSettings.getMode(), chatSettings.getDetail(),
                chatSettings.getTone(), chatSettings.getVoice(), chatSettings.getStage(),
                chatSettings.getLevel(), chatSettings.getNote(),
                chatSettings.isEnabled() ? 1 : 0});
        // LAST_INSERT_ROWID is read on the same database connection, so it returns the id of the
        // row the insert just made.
        Cursor cursor = database.rawQuery("select LAST_INSERT_ROWID()", null);
        cursor.moveToFirst();
        int msgId = cursor.getInt(0);
        cursor.close();
        return msgId;
    }

    public void updateFailFlag(int id, int isFail) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isfail", isFail);
        database.update("message", values, "id=?", new String[]{id + ""});
    }

    public Cursor queryMessages(Integer page, Integer pageSize) {
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        String sql = "select * from message  where id<? ORDER BY id DESC limit ?";
        // Returns rows whose id is below the first argument, newest first, at most pageSize of
        // them; 50 and 20 give ids 49 down to 30 when all exist. The caller owns the cursor and
        // must close it.
        return database.rawQuery(sql, new String[]{page.toString(), pageSize.toString()});
    }

    public void deleteMessage(int id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.delete("message", "id=?", new String[]{id + ""});
    }

    public void deleteAll() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.delete("message", null, null);
    }
}
