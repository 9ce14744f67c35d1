package mobi.welrenex.android.users;

/**
 * Called once with the outcome of each load it waited for, true for success.
 */
public interface ResultCallback {
    public void onComplete(Boolean[] results);
}
