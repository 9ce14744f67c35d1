/*
 * Dismiss hook for SplashScreenActivity's error dialog. It hides the progress wheel once the
 * dialog closes, so the screen is idle until RetryClickListener shows the wheel again.
 */
package mobi.welrenex.android.FirstStart;

import android.content.DialogInterface;
import android.view.View;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final SplashScreenActivity activity;

    DialogDismissListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        activity.progressWheel.setVisibility(View.GONE);
    }
}
