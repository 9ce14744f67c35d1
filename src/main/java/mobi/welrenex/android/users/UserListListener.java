/*
 * Told when a list of the given listType starts or stops loading.
 */
package mobi.welrenex.android.users;

public interface UserListListener {
    public void onLoadingChanged(boolean loading, int listType);
}
