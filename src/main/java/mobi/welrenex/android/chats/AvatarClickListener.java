/*
 * Opens the profile popup for a chat row's avatar. It reads jid, alias and screen name from the
 * tag that ChatListAdapter stores on the avatar's parent view.
 */
package mobi.welrenex.android.chats;

import android.view.View;
import android.widget.ImageView;

import mobi.welrenex.android.Util.ProfilePopup;

class AvatarClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;

    AvatarClickListener(ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String[] items = (String[]) ((View) view.getParent()).getTag();
        ProfilePopup.create(adapter.chatFragment.activity, items[0], items[1], items[2], ProfilePopup.BIGGER_SIZE, (ImageView) view).show();
    }
}
