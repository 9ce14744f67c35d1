package mobi.welrenex.android;

import android.support.v4.view.ViewPager;

class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchActivity activity;

    SearchPageChangeListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
            // lastTab records the pager tab so leaving search mode returns to it. Progress is
            // refreshed only after currentTab changes.
            activity.currentTab = position;
            activity.lastTab = activity.currentTab;
            activity.updateProgress();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
