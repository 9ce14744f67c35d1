/*
 * A Runnable that calls notifyChange on RosterProvider.CONTENT_URI through the provider's context.
 * The null observer argument means no registered observer is skipped.
 */
package mobi.welrenex.android.Over.Data;

import android.util.Log;

class RosterChangeNotifier implements Runnable {
    final RosterProvider provider;

    RosterChangeNotifier(RosterProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        Log.d("RosterProvider", "notifying change");
        provider.getContext().getContentResolver().notifyChange(RosterProvider.CONTENT_URI, null);
    }
}
