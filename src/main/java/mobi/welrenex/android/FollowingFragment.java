package mobi.welrenex.android;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import mobi.welrenex.android.users.UserSearchList;

class FollowingFragment extends ListFragment {
    final ProfilePagerAdapter adapter;

    FollowingFragment(ProfilePagerAdapter profilePagerAdapter) {
        adapter = profilePagerAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the list view exists. It lists users for the profile's userId rather
        // than the signed-in user.
        UserSearchList.create(this, TabIndex.nearbyTab, adapter.activity, adapter.activity.twitter, adapter.activity.userId);
    }
}
