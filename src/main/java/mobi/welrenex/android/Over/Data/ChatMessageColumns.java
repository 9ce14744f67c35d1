/*
 * Each call returns a new list of four chats columns: date, from_me, jid and message. The
 * msg_type, percent, read and pid columns are left out.
 */
package mobi.welrenex.android.Over.Data;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class ChatMessageColumns implements BaseColumns {

    public static ArrayList getChatMessageColumns(){
        ArrayList<String> columns = new ArrayList();
        columns.add("date");
        columns.add("from_me");
        columns.add("jid");
        columns.add("message");
        return columns;
    }
}
