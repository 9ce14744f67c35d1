/*
 * Item-click listener that PhotoGridFragment sets on its grid; it keeps the fragment it was
 * created for.
 */
package mobi.welrenex.android.profile;

import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {

    final PhotoGridFragment fragment;

    PhotoItemClickListener(PhotoGridFragment fr) {
        fragment = fr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
