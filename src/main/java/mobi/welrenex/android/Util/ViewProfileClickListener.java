package mobi.welrenex.android.Util;

import android.view.View;

import mobi.welrenex.android.ChatActivity;

/**
 * Opens the user's profile by id through ChatActivity, using the popup's context.
 */
class ViewProfileClickListener implements View.OnClickListener {
    final ProfilePopup popup;
    final String userId;

    ViewProfileClickListener(ProfilePopup popup, String userId) {
        this.popup = popup;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        ChatActivity.openTwitterProfile(popup.getContext(), userId);
    }
}
