/*
 * Reads and writes chat messages in the chat_message table of the database opened by
 * SocialChatDbHelper, asking the helper for a database on every call rather than keeping one. The
 * status column works as a hide flag: insert writes 0, markUserMessages sets 2, and queryMessages
 * skips rows whose status is 2. The id returned by insert is the key that updateFailFlag,
 * updateTime and deleteById take.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChatMessageDao {

    private SocialChatDbHelper dbHelper;

    public ChatMessageDao(Context ctx) {
        dbHelper = new SocialChatDbHelper(ctx);
    }

    /**
     * The eleven values bind in order to the listed columns from info's getters, with status fixed
     * at 0. The autoincrement id is then read back with LAST_INSERT_ROWID on the same database
     * right after the insert, and narrowed to int.
     */
    public int insert(MaidInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into chat_message(userid, opuserid, opnick, opheadshow, content, ref, type, time, isfail, duration, status) values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[] {info.getTitle(), info.getSignature(), info.getHobby(), info.getBirthday(), info.getSummary(), info.getTagline(),
                              info.getLevel(), info.getGreeting(), info.getCoinCount(), info.getRank(), 0});
        Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    public void updateFailFlag(int id, int failFlag) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isfail", failFlag);
        db.update(SocialChatDbHelper.TABLE_NAME, values, "id=?", new String[] {id + ""});
    }

    /**
     * Pages one user's conversation newest first: rows at or before lastTime where the user is on
     * either side, leaving out row tempId and hidden rows. For example, lastTime 500 and count 20
     * give up to 20 rows with time ≤ 500. Every argument must be non-null, because each goes
     * through toString, and the caller must close the returned cursor.
     */
    public Cursor queryMessages(Integer userId, Long lastTime, Integer tempId, Integer count) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery("select * from " + SocialChatDbHelper.TABLE_NAME + " where time<=? and (userid=? or opuserid=?) and id<>? and status<>? " +
                "ORDER BY time DESC limit ?",
                new String[] {lastTime.toString(), userId.toString(), userId.toString(), tempId.toString(), String.valueOf(2), count.toString()});
    }

    public void deleteById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(SocialChatDbHelper.TABLE_NAME, "id=?", new String[] {"" + id});
    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(SocialChatDbHelper.TABLE_NAME, null, null);
    }

    /**
     * Hides rows rather than deleting them, and returns true when at least one row changed.
     */
    public boolean markUserMessages(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 2);
        return db.update(SocialChatDbHelper.TABLE_NAME, values,
                "userid=? or opuserid=?", new String[] {userId, userId}) != 0;
    }

    /**
     * Treats a message as already stored when the same userid has a matching row within 5 time
     * units either side; for time 1000 the window is 995 to 1005 inclusive.
     */
    public boolean hasDuplicate(String userId, Long time, Integer type, String content, String tagline) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Long upTime = time + 5;
        Long lowTime = time - 5;

        // Types 1 and 4 are matched on content; every other type is matched on the ref column,
        // which is compared with tagline.
        if (type == 1 || type == 4) {
            Cursor cursor = db.rawQuery("select * from " + SocialChatDbHelper.TABLE_NAME + " where userid=? and content=? and time<=? and time>=?",
                    new String[] {userId, content, String.valueOf(upTime), String.valueOf(lowTime)});
            boolean found = (cursor.getCount()) != 0;
            cursor.close();
            return found;
        } else {
            Cursor cursor = db.rawQuery("select * from " + SocialChatDbHelper.TABLE_NAME + " where userid=? and ref=? and time<=? and time>=?",
                    new String[] {userId, tagline, String.valueOf(upTime), String.valueOf(lowTime)});
            boolean found = (cursor.getCount()) != 0;
            cursor.close();
            return found;
        }
    }

    public boolean updateTime(int id, Long newTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", newTime);
        return db.update(SocialChatDbHelper.TABLE_NAME, values, "id=?", new String[] {String.valueOf(id)}) != 0;
    }
}
