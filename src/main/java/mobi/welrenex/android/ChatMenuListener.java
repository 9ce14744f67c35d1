package mobi.welrenex.android;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Collapsing the attachment menu goes back to the add button (state 0), which expands the hidden
 * menu again for next time.
 */
class ChatMenuListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    final ChatActivity activity;

    ChatMenuListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onMenuExpanded() {
    }

    @Override
    public void onMenuCollapsed() {
        activity.setMenuState(0);
    }
}
