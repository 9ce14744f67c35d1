/*
 * Supplies the photo grid's cells, one per search-result Status. Each cell is an ImageView of
 * fixed height that Glide fills with the first media image attached to that status. Cells are
 * recycled through convertView, and a recycled cell whose new status has no media has its earlier
 * image request cleared, so it shows no stale photo.
 */
package mobi.welrenex.android.profile;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.R;

import twitter4j.Status;

class PhotoAdapter extends ArrayAdapter {

    /**
     * 150dp converted to pixels for the current screen density, e.g. 300 px at density 2.0; used
     * as every cell's height.
     */
    final int imageSize;
    final PhotoGridFragment fragment;
    String[] urls = new String[] {
            "https://pbs.twimg.com/media/CMinI9SWUAALZdh.jpg:large",
            "https://pbs.twimg.com/media/CJootVVW8AAIOcu.jpg:large",
            "https://pbs.twimg.com/media/CMSfUB0UsAAkh0g.jpg:large",
            "https://pbs.twimg.com/media/CIMkVheWwAA8pgY.jpg:large"
    };
    int selected = 0;

    public PhotoAdapter(PhotoGridFragment fr, Context context) {
        super(context, R.layout.profile_fragment_tweets);
        fragment = fr;
        imageSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0f,
                fragment.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Status status = (Status) getItem(position);
        View v;
        // A fresh cell is built only when the grid has none to recycle; its width wraps and its
        // height is imageSize.
        if(convertView == null) {
            v = new ImageView(getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, imageSize));
        }
        else v = convertView;

        // Each cell shows the first photo of its own status.
        if(status.getMediaEntities().length != 0) {
            // Requests are bound to the fragment, so Glide manages them with the fragment's
            // lifecycle. When there is no media, the else branch clears the cell's earlier request
            // so a recycled view does not keep its old photo.
            Glide.with(fragment)
                    .load(status.getMediaEntities()[0].getMediaURLHttps())
                    .into((ImageView) v);
        }
        else Glide.clear(v);

        return v;
    }
}
