package mobi.welrenex.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mobi.welrenex.android.App.MyApplication;

/**
 * The signed-in user's following and followers lists, each at the position its TabIndex names
 * (the list type UserSearchList loads), so SearchPageChangeListener's position indexes tabLoaded.
 */
class SearchPagerAdapter extends FragmentPagerAdapter {
    final SearchActivity activity;

    SearchPagerAdapter(SearchActivity searchActivity, FragmentManager fm) {
        super(fm);
        activity = searchActivity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == TabIndex.nearbyTab)
            return new FollowingFragment(MyApplication.settings.accountId);
        return new FollowersFragment(MyApplication.settings.accountId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == TabIndex.nearbyTab)
            return activity.getString(R.string.tab_takip_edilenler);
        return activity.getString(R.string.tab_takipciler);
    }
}
