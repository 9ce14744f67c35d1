/*
 * Opens the profile popup for a tapped grid cell at original image size. It passes the item's id,
 * name and screen name along with the cell's image view.
 */
package mobi.welrenex.android.chats;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.ProfilePopup;
import mobi.welrenex.android.settings.grid.GridItem;

class NearbyItemClickListener implements AdapterView.OnItemClickListener {
    final NearbyFragment fragment;

    NearbyItemClickListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, final int position, long id) {

        // The grid's adapter is the ImageGridAdapter set in NearbyFragment, and
        // NearbyResponseHandler fills it with GridItems, which this cast relies on.
        GridItem item = ((ArrayAdapter<GridItem>) fragment.gridView.getAdapter()).getItem(position);
        ProfilePopup.create(fragment.getActivity(), item.code, item.title, item.extra, ProfilePopup.ORIGINAL_SIZE, (ImageView) view.findViewById(R.id.image)).show();

    }
}
