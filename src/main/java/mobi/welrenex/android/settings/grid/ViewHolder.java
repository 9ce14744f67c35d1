/*
 * Caches a grid cell's title, subtitle, image and info views so ImageGridAdapter can rebind a
 * recycled cell without looking them up again.
 */
package mobi.welrenex.android.settings.grid;

import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.welrenex.android.Util.SquareImageView;

class ViewHolder {
    final ImageGridAdapter adapter;
    TextView titleView;
    TextView subtitleView;

    SquareImageView imageView;

    LinearLayout infoLayout;

    ViewHolder(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }
}
