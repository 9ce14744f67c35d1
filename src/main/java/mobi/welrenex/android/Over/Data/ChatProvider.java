package mobi.welrenex.android.Over.Data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

/**
 * Chat messages, stored by ChatDbHelper in db_data.db, table chats. CONTENT_URI is the whole
 * table and CONTENT_URI/<_id> one row. Selections are used as given; a sort order may carry a
 * "limit .. offset .." tail. Every write notifies CONTENT_URI.
 */
public class ChatProvider extends ContentProvider {
    public static final String AUTHORITY = "mobi.welrenex.android.provider.Chats";
    public static final String TABLE_NAME = "chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final String TAG = "ChatProvider";
    private static final int MESSAGES = 1;
    private static final int MESSAGE_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
    }

    private ChatDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ChatDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd.welrenex.chat";
            case MESSAGE_ID:
                return "vnd.android.cursor.item/vnd.welrenex.chat";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean item = isItem(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, projection,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isItem(uri)) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        if (id < 0) {
            log("insert failed: " + values);
            return null;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean item = isItem(uri);
        int count = dbHelper.getWritableDatabase().update(TABLE_NAME, values,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean item = isItem(uri);
        int count = dbHelper.getWritableDatabase().delete(TABLE_NAME,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    private boolean isItem(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                return false;
            case MESSAGE_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static void log(String message) {
        Log.d(TAG, message);
    }
}
