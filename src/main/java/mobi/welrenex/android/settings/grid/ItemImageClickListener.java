package mobi.welrenex.android.settings.grid;

import android.view.View;

import mobi.welrenex.android.Util.SquareImageView;

class ItemImageClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;

    ItemImageClickListener(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Turns an image tap into a grid item click. It uses the image's parent as the item view and
     * the image's position as the position.
     */
    public void onClick(View v) {
        SquareImageView im = (SquareImageView) v;
        View parent = (View) im.getParent();

        adapter.gridView.performItemClick(parent, im.position, 0);
    }
}
