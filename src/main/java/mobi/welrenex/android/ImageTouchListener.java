package mobi.welrenex.android;

import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
    final PhotoActivity activity;
    ImageTouchListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha((float) 0.7);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha((float) 1);
        }
        // Returning false lets click handling still run. Restoring on CANCEL keeps the view from
        // staying dimmed when a press is cancelled.
        return false;
    }
}
