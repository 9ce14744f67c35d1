/*
 * Handles the chat service's reply to BlockListSyncTask's update request. Success calls
 * finishSetup with the flag the user chose. Failure calls it with loadFromServer true, so the
 * session's ban list is stored instead. Callbacks are delivered through the main looper, so
 * finishSetup starts MainActivity from the UI thread.
 */
package mobi.welrenex.android.FirstStart;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UpdateResponseHandler extends AsyncHttpResponseHandler {

    /**
     * The parent supplies the flag, and through its owner, the profile activity.
     */
    final BlockListSyncTask parent;

    UpdateResponseHandler(BlockListSyncTask parent) {
        // made on BlockListSyncTask's plain thread: loopj 1.4.6 rejects a handler without a looper
        super(Looper.getMainLooper());
        this.parent = parent;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        parent.owner.activity.finishSetup(parent.flag, true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        parent.owner.activity.finishSetup(parent.flag, false);
    }
}
