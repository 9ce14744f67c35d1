/*
 * Creates the chats table in db_data.db, with one row per message keyed by an autoincrement _id,
 * and migrates it when the version changes. SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade when the stored version is lower than the one given to the constructor.
 */
package mobi.welrenex.android.Over.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {
    public ChatDbHelper(Context context) {
        super(context, "db_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ChatProvider.log("creating new chat table");
        db.execSQL("CREATE TABLE chats" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date INTEGER," +
                "from_me INTEGER," +
                "jid TEXT," +
                "message TEXT," +
                "msg_type TEXT," +
                "percent TEXT," +
                "read INTEGER," +
                "pid TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ChatProvider.log("onUpgrade: from " + oldVersion + " to " + newVersion);
        // Old versions 3 and 4 are migrated in place and keep their rows. Any other old version
        // drops the table and rebuilds it empty, so every stored message is lost.
        switch (oldVersion) {
            case 3:
                db.execSQL("UPDATE chats SET READ=1");
                // fall through: version 3 also needs the version 4 migration
            case 4:
                db.execSQL("ALTER TABLE chats ADD pid TEXT");
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS chats");
                onCreate(db);
                break;
        }
    }
}
