package mobi.welrenex.android;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import mobi.welrenex.android.users.TwitterHelper;
import mobi.welrenex.android.users.UserSearchList;

public class FollowersFragment extends ListFragment {

    // The system re-creates the fragment through this constructor; the user id comes back with the
    // arguments.
    public FollowersFragment() {
    }

    FollowersFragment(long userId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ProfileActivity.EXTRA_USER_ID, userId);
        setArguments(arguments);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the list view exists. It lists users for the userId in the
        // arguments (the profile's user, or the signed-in user in SearchActivity).
        UserSearchList.create(this, TabIndex.chatTab, getActivity(), TwitterHelper.createTwitter(), getArguments().getLong(ProfileActivity.EXTRA_USER_ID));
    }
}
