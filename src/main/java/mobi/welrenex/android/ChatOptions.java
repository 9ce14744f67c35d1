package mobi.welrenex.android;

/**
 * One roster row as ChatActivity.loadContact reads it: the block, mute and friend flags, the
 * display name (alias) and the Twitter screen name.
 */
public class ChatOptions {
    public boolean blocked;
    public boolean muted;
    public boolean friend;
    public String alias;
    public String screenName;
}
