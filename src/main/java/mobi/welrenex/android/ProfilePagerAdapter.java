package mobi.welrenex.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import mobi.welrenex.android.profile.PhotoGridFragment;
import mobi.welrenex.android.profile.TweetListFragment;

/**
 * Five tabs in a fixed order: photos, tweets, favorites, following, followers. The getItem cases
 * must follow the order of titles.
 */
class ProfilePagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final Fragment[] fragments;
    final ProfileActivity activity;

    public ProfilePagerAdapter(ProfileActivity profileActivity, FragmentManager fm,
                               int tweetCount, int photoCount, int favoriteCount,
                               int followingCount, int followerCount) {
        super(fm);
        activity = profileActivity;

        Context context = activity.getApplicationContext();
        // Each title is a format string filled with its count. For example, a tweetCount of 120 is
        // passed as the argument to profil_tweet.
        titles = new String[]{
                context.getString(R.string.profil_fotograf, photoCount),
                context.getString(R.string.profil_tweet, tweetCount),
                context.getString(R.string.profil_favori, favoriteCount),
                context.getString(R.string.profil_takip_edilen, followingCount),
                context.getString(R.string.profil_takipci, followerCount)
        };

        // Holds one fragment per title, created lazily in getItem.
        fragments = new Fragment[titles.length];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Cached, so repeated calls return the same instance. A position added to titles without a
        // case here would return null.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    PhotoGridFragment photoFragment = new PhotoGridFragment();
                    photoFragment.screenName = activity.screenName;
                    fragments[position] = photoFragment;
                    break;
                case 1:
                    TweetListFragment fragment = new TweetListFragment();
                    // twitter and screenName are copied at creation, so later changes on the
                    // activity do not reach this fragment.
                    fragment.twitter = activity.twitter;
                    fragment.screenName = activity.screenName;
                    fragments[position] = fragment;
                    break;
                case 2:
                    fragments[position] = new ListFragment();
                    break;
                case 3:
                    fragments[position] = new FollowingFragment(activity.userId);
                    break;
                case 4:
                    fragments[position] = new FollowersFragment(activity.userId);
                    break;
            }
        }
        return fragments[position];
    }
}
