package mobi.welrenex.android.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Keeps the popup's info block as wide as the profile image frame it is attached to.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ProfilePopup popup;
    final LinearLayout info;

    LayoutChangeListener(ProfilePopup popup, LinearLayout info) {
        this.popup = popup;
        this.info = info;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        ViewGroup.LayoutParams params = info.getLayoutParams();
        // Only a changed width is set, so the new layout pass does not come back here for ever.
        if (params.width != width) {
            params.width = width;
            info.setLayoutParams(params);
        }
    }
}
