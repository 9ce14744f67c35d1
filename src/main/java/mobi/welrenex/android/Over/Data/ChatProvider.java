/*
 * Serves one SQLite table as a content provider, routing each URI to either the whole table or one
 * row by numeric id. Query, update and delete share one rule: an item URI adds "_id = ?" to the
 * caller's selection and its id to the arguments. Subclasses reuse all of this by passing their
 * own authority, table and URI and setting dbHelper in onCreate, which has to run before any other
 * call.
 */
package mobi.welrenex.android.Over.Data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Chat messages, stored by ChatDbHelper in db_data.db, table chats. CONTENT_URI is the whole
 * table and CONTENT_URI/<_id> one row. Selections are used as given; a sort order may carry a
 * "limit .. offset .." tail. Every write notifies CONTENT_URI. RosterProvider serves its table the
 * same way.
 */
public class ChatProvider extends ContentProvider {
    public static final String AUTHORITY = "mobi.welrenex.android.provider.Chats";
    public static final String TABLE_NAME = "chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final String TAG = "ChatProvider";
    private static final int ROWS = 1;
    private static final int ROW_ID = 2;

    private final String table;
    private final Uri contentUri;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Package-visible so a subclass's onCreate can put in its own helper; null until onCreate
     * runs.
     */
    SQLiteOpenHelper dbHelper;

    public ChatProvider() {
        this(AUTHORITY, TABLE_NAME, CONTENT_URI);
    }

    /**
     * The "#" pattern matches only a numeric last segment, so chats/7 is an item and chats/abc
     * matches nothing.
     */
    ChatProvider(String authority, String table, Uri contentUri) {
        this.table = table;
        this.contentUri = contentUri;
        uriMatcher.addURI(authority, table, ROWS);
        uriMatcher.addURI(authority, table + "/#", ROW_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new ChatDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Also throws for an unknown URI, through isItem.
        return (isItem(uri) ? "vnd.android.cursor.item/vnd.welrenex." : "vnd.android.cursor.dir/vnd.welrenex.") + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean item = isItem(uri);
        // For chats/7 with selection "jid = ?" and arguments ["a"], the database sees "(jid = ?)
        // AND (_id = ?)" with ["a", "7"]; with a null selection only "_id = ?" remains.
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs,
                null, null, sortOrder);
        // Watches the whole-table URI, not the row URI, so a notification from any write reaches
        // every cursor from this provider.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isItem(uri)) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(table, null, values);
        // SQLite insert returns -1 on failure; the caller then gets null and no change is
        // announced.
        if (id < 0) {
            Log.d(TAG, "insert failed: " + values);
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean item = isItem(uri);
        int count = dbHelper.getWritableDatabase().update(table, values,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs);
        // An update that touched no row sends no notification, so observers do not requery for
        // nothing.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean item = isItem(uri);
        int count = dbHelper.getWritableDatabase().delete(table,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Package-visible so a subclass can replace how changes are announced.
     */
    void notifyChange() {
        getContext().getContentResolver().notifyChange(contentUri, null);
    }

    /**
     * query, insert, update, delete and getType all call this first, so any URI outside the two
     * patterns throws IllegalArgumentException.
     */
    private boolean isItem(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ROWS:
                return false;
            case ROW_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static void log(String message) {
        Log.d(TAG, message);
    }
}
