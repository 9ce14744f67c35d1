/*
 * Darkens its ImageView while a touch is down and removes the filter when the touch ends or is
 * cancelled.
 */
package mobi.welrenex.android.Util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class PressDimListener implements View.OnTouchListener {
    final ImageView imageView;

    PressDimListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // -30 gives a black SRC_ATOP overlay with alpha 76.
            imageView.setColorFilter(ImageEffects.createBrightnessFilter(-30));
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clears any color filter on the view, including one set elsewhere.
            imageView.clearColorFilter();
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
