package mobi.welrenex.android.Over.Service;

import android.content.ContentResolver;
import android.content.ContentValues;

import mobi.welrenex.android.Over.Data.RosterProvider;

/**
 * Writes contacts (roster rows) through RosterProvider.
 */
public class ChatContactStore {

    public static ContentValues createContact(String screenName, String alias, String jid) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("alias", alias);
        values.put("screen_name", screenName);
        return values;
    }

    /**
     * Updates the row of jid and inserts one only when there is none, so the mute, block and
     * friend flags of an existing row are kept.
     */
    public static void saveContact(ContentResolver resolver, ContentValues values, String jid) {
        if (updateContact(resolver, values, jid) == 0) {
            ContentValues row = new ContentValues(values);
            row.put("jid", jid);
            resolver.insert(RosterProvider.CONTENT_URI, row);
        }
    }

    public static int updateContact(ContentResolver resolver, ContentValues values, String jid) {
        return resolver.update(RosterProvider.CONTENT_URI, values, "jid = ?", new String[] { jid });
    }
}
