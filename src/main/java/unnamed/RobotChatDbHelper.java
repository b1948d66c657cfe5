/*
 * Creates and migrates robot_chat.db at schema version 5. Its single message table stores content,
 * type, time as text, failure and duration fields, and a listen column.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RobotChatDbHelper extends SQLiteOpenHelper {

    // 要创建的表
    public static final String CREATE_MSG = "CREATE TABLE message ("
            + "id integer primary key autoincrement, "
            + "content varchar(256), "
            + "ref varchar(32), "
            + "type integer, "
            + "openid varchar(64), "
            + "time varchar(32), "
            + "isfail integer, "
            + "other varchar(256), "
            + "duration integer, "
            +"listen integer)";

    public RobotChatDbHelper(Context context) {
        super(context, "robot_chat.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG);  // 创建表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 4 are dropped and rebuilt, losing their stored messages. A
        // version 4 database keeps its rows, gains the listen column, and has listen set to 1 on
        // every existing row.
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS message");
            onCreate(db);
            return;
        } else if (oldVersion == 4) {
            db.execSQL("ALTER TABLE message ADD listen integer");
            db.execSQL("UPDATE message SET listen = 1");
        }
    }
}
