/*
 * Creates and migrates social_chat.db at version 2, and exposes the database name, table name and
 * create statement as constants that ChatMessageDao uses in its queries.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SocialChatDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "social_chat.db";
    public static final String TABLE_NAME = "chat_message";

    // 要创建的表
    public static final String CREATE_MSG = "CREATE TABLE chat_message ("
            + "id integer primary key autoincrement, "
            + "userid integer(11) not null, "
            + "opuserid integer(11) not null, "
            + "opnick varchar(255) not null, "
            + "opheadshow varchar(32) not null, "
            + "content varchar(256), "
            + "ref varchar(32), "
            + "type integer not null, "
            + "time integer(11) not null, "
            + "isfail integer, "
            + "duration integer, "
            + "status integer)";

    public SocialChatDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG);  // 创建表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for an upgrade from exactly 1 to exactly 2. Existing rows get status 0, the
        // same value insert writes, so they stay visible to queryMessages.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE chat_message ADD status integer DEFAULT 0");
        }
    }
}
