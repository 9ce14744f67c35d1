package mobi.welrenex.android.users;

/**
 * One row of a user list. userId is the decimal Twitter id.
 */
class UserItem {

    final UserSearchList list;
    String name;
    String handle;
    String screenName;
    String userId;
    String imageUrl;
    String description;
    boolean verified;
    boolean following;

    UserItem(UserSearchList list) {
        this.list = list;
    }
}
