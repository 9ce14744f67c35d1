package mobi.welrenex.android.Util;

import android.content.Intent;
import android.view.View;

import mobi.welrenex.android.ProfileActivity;

/**
 * Opens the user's profile screen, using the popup's context. userId is a jid or its local part
 * ("0" + Twitter id); ProfileActivity takes the decimal Twitter id, as openTwitterProfile derives it.
 */
class ViewProfileClickListener implements View.OnClickListener {
    final ProfilePopup popup;
    final String userId;
    final String name;
    final String screenName;

    ViewProfileClickListener(ProfilePopup popup, String userId, String name, String screenName) {
        this.popup = popup;
        this.userId = userId;
        this.name = name;
        this.screenName = screenName;
    }

    @Override
    public void onClick(View v) {
        popup.getContext().startActivity(new Intent(popup.getContext(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER_ID, userId.split("@")[0].substring(1))
                .putExtra(ProfileActivity.EXTRA_NAME, name)
                .putExtra(ProfileActivity.EXTRA_SCREEN_NAME, screenName));
    }
}
