package mobi.welrenex.android;

import com.bumptech.glide.Glide;

import twitter4j.User;

class UserUiUpdater implements Runnable {
    final UserLoader parent;
    final User user;

    UserUiUpdater(UserLoader userLoader, User user) {
        parent = userLoader;
        this.user = user;
    }

    @Override
    public void run() {
        parent.nameView.setText(user.getName());
        Glide.with(parent.activity)
                .load(user.getOriginalProfileImageURL())
                .into(parent.activity.profileImage);

        Glide.with(parent.activity)
                .load(user.getProfileBannerIPadRetinaURL())
                .into(parent.activity.bannerImage);

        // The photo count is always passed as 0. The pager is built only now, so the tab titles
        // carry the fetched counts.
        parent.activity.pagerAdapter = new ProfilePagerAdapter(parent.activity, parent.activity.getSupportFragmentManager(),
                user.getStatusesCount(), 0, user.getFavouritesCount(), user.getFriendsCount(), user.getFollowersCount());

        // The adapter must be set before setViewPager, which rejects a pager without an adapter.
        parent.activity.viewPager.setAdapter(parent.activity.pagerAdapter);
        parent.activity.tabStrip.setViewPager(parent.activity.viewPager);
    }
}
