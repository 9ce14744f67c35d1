/*
 * Creates the roster table in roster.db at version 1, with at most one row per jid. An index on
 * alias serves queries that filter or order by alias.
 */
package mobi.welrenex.android.Over.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RosterDbHelper extends SQLiteOpenHelper {
    public RosterDbHelper(Context context) {
        super(context, "roster.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RosterProvider.log("creating new roster table");
        // Because of ON CONFLICT REPLACE, inserting a jid that is already present deletes the old
        // row and adds a new one with a fresh _id. The mute, block and is_friend flags start at 0
        // unless they are given.
        db.execSQL("CREATE TABLE roster (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "jid TEXT UNIQUE ON CONFLICT REPLACE, " +
                "alias TEXT, " +
                "status_message TEXT, " +
                "mute INTEGER DEFAULT 0, " +
                "block INTEGER DEFAULT 0, " +
                "is_friend INTEGER DEFAULT 0, " +
                "screen_name TEXT" +
                ")"
        );
        db.execSQL("CREATE INDEX idx_roster_alias ON roster" +
                " (alias)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
