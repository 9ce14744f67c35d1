/*
 * Each call returns a new list of three roster columns: jid, alias and status_message. The mute,
 * block, is_friend and screen_name columns are omitted.
 */
package mobi.welrenex.android.Over.Data;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class RosterColumns implements BaseColumns {

    public static java.util.ArrayList getRosterColumns() {
        ArrayList<String> columns = new ArrayList();
        columns.add("jid");
        columns.add("alias");
        columns.add("status_message");
        return columns;

    }
}
