package mobi.welrenex.android;

import android.view.View;

class PhotoToggleListener implements View.OnClickListener {
    final PhotoPagerAdapter adapter;

    PhotoToggleListener(PhotoPagerAdapter photoPagerAdapter) {
        adapter = photoPagerAdapter;
    }

    @Override
    public void onClick(View v) {
        // Any state other than GONE, including INVISIBLE, counts as shown, so a click hides the
        // details.
        if (adapter.activity.detailsLayout.getVisibility() == View.GONE) {
            adapter.activity.detailsLayout.setVisibility(View.VISIBLE);
        }
        else {
            adapter.activity.detailsLayout.setVisibility(View.GONE);
        }
    }
}
