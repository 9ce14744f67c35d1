/*
 * Starts a chat with one user when clicked. It passes the stored id, name and screen name to
 * ChatActivity.startChat with the popup's context and a null last argument.
 */
package mobi.welrenex.android.Util;

import android.view.View;

import mobi.welrenex.android.ChatActivity;

class OpenChatClickListener implements View.OnClickListener {
    final ProfilePopup popup;
    final String name;
    final String userId;
    final String screenName;

    OpenChatClickListener(ProfilePopup popup, String userId, String name, String screenName) {
        this.popup = popup;
        this.userId = userId;
        this.name = name;
        this.screenName = screenName;
    }

    @Override
    public void onClick(View v) {
        // The context is fetched from the popup at click time.
        ChatActivity.startChat(popup.getContext(), userId, name, screenName, null);
    }
}
