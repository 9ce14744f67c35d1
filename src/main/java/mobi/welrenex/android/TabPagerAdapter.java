/*
 * Supplies a new fragment and a localized title for each of the three main tabs, resolving titles
 * through the context it was given.
 */
package mobi.welrenex.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mobi.welrenex.android.chats.ChatListFragment;
import mobi.welrenex.android.chats.NearbyFragment;
import mobi.welrenex.android.chats.SettingsFragment;

/**
 * The three main tabs, each at the position its TabIndex names.
 */
class TabPagerAdapter extends FragmentPagerAdapter {
    final Context context;

    TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than nearbyTab and chatTab falls to the default, so settingsTab (2)
        // gets SettingsFragment without being named.
        switch (position) {
            case TabIndex.nearbyTab:
                return new NearbyFragment();
            case TabIndex.chatTab:
                return new ChatListFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of TabIndex positions; a larger count would show extra settings
        // tabs.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same fallback as getItem, so each title matches the fragment at that position.
        switch (position) {
            case TabIndex.nearbyTab:
                return context.getString(R.string.tab_yakindakiler);
            case TabIndex.chatTab:
                return context.getString(R.string.tab_sohbetler);
            default:
                return context.getString(R.string.tab_ayarlar);
        }
    }
}
