package mobi.welrenex.android.Over.Data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Contacts, stored by RosterDbHelper in roster.db, table roster. CONTENT_URI is the whole table
 * and CONTENT_URI/<_id> one row. After a write a RosterChangeNotifier is posted to the main
 * thread; one still waiting there is replaced, so a burst of writes gives one notification.
 */
public class RosterProvider extends ContentProvider {
    public static final String AUTHORITY = "mobi.welrenex.android.provider.Roster";
    public static final String TABLE_NAME = "roster";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final String TAG = "RosterProvider";
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", CONTACT_ID);
    }

    private RosterDbHelper dbHelper;
    private Handler handler;
    private final Runnable changeNotifier = new RosterChangeNotifier(this);

    @Override
    public boolean onCreate() {
        dbHelper = new RosterDbHelper(getContext());
        handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                return "vnd.android.cursor.dir/vnd.welrenex.roster";
            case CONTACT_ID:
                return "vnd.android.cursor.item/vnd.welrenex.roster";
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
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean item = isItem(uri);
        int count = dbHelper.getWritableDatabase().update(TABLE_NAME, values,
                item ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection,
                item ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs);
        if (count > 0) {
            notifyChange();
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
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        handler.removeCallbacks(changeNotifier);
        handler.post(changeNotifier);
    }

    private boolean isItem(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                return false;
            case CONTACT_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static void log(String message) {
        Log.d(TAG, message);
    }
}
