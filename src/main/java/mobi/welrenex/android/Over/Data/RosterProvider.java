package mobi.welrenex.android.Over.Data;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Contacts, stored by RosterDbHelper in roster.db, table roster, served as ChatProvider serves
 * its table. After a write a RosterChangeNotifier is posted to the main thread; one still waiting
 * there is replaced, so a burst of writes gives one notification.
 */
public class RosterProvider extends ChatProvider {
    public static final String AUTHORITY = "mobi.welrenex.android.provider.Roster";
    public static final String TABLE_NAME = "roster";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final String TAG = "RosterProvider";

    private Handler handler;
    private final Runnable changeNotifier = new RosterChangeNotifier(this);

    public RosterProvider() {
        super(AUTHORITY, TABLE_NAME, CONTENT_URI);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new RosterDbHelper(getContext());
        handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    void notifyChange() {
        handler.removeCallbacks(changeNotifier);
        handler.post(changeNotifier);
    }

    static void log(String message) {
        Log.d(TAG, message);
    }
}
