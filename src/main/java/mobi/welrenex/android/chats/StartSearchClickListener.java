/*
 * Starts SearchActivity when the start-chat button is pressed; ChatListFragment.onCreateView sets
 * this listener on main_start_chat.
 */
package mobi.welrenex.android.chats;

import android.content.Intent;
import android.view.View;

import mobi.welrenex.android.SearchActivity;

class StartSearchClickListener implements View.OnClickListener {
    final ChatListFragment chatFragment;

    StartSearchClickListener(ChatListFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(chatFragment.getActivity(), SearchActivity.class);
        chatFragment.startActivity(intent);
    }
}
