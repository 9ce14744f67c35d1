/*
 * Appends one page of search results to the photo grid on the UI thread. loading is cleared only
 * if the adapter's count grew, so an empty page leaves loading set and later loadNextPage calls
 * start no fetch.
 */
package mobi.welrenex.android.profile;

import java.util.List;

import twitter4j.Status;

class PhotoAddRunnable implements Runnable {

    final PhotoLoadTask task;
    final List<Status> photos;

    PhotoAddRunnable(PhotoLoadTask t, List<Status> p) {
        task = t;
        photos = p;
    }

    @Override
    public void run() {
        int count = task.fragment.adapter.getCount();
        task.fragment.adapter.addAll(photos);

        if(count != task.fragment.adapter.getCount())
            task.fragment.loading = false;
    }
}
