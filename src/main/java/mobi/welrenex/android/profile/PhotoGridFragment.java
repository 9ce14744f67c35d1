package mobi.welrenex.android.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import mobi.welrenex.android.ProfileActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.Query;
import twitter4j.Twitter;

/**
 * Grid of the photos screenName tweeted, found by search, loaded one page at a time on a
 * background thread.
 */
public class PhotoGridFragment extends Fragment {

    public String screenName;
    PhotoAdapter adapter;
    GridView gridView;
    Twitter twitter;
    Query searchQuery;

    final String logTag = "PhotoGridFragment";

    int page = 1;
    /**
     * Set on the UI thread before a load starts; cleared when a page adds items or the request
     * fails.
     */
    boolean loading = false;

    public PhotoGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system (e.g. on rotation), the fragment takes the screen name from its profile screen.
        if (screenName == null)
            screenName = getActivity().getIntent().getStringExtra(ProfileActivity.EXTRA_SCREEN_NAME);
        searchQuery = new Query("from:" + screenName + " filter:images");
        searchQuery.setCount(100);
        twitter = TwitterHelper.createTwitter();

        View rootView = inflater.inflate(R.layout.profile_fragment_photos, container, false);
        // The layout's root view is itself the GridView, so the layout must not wrap it.
        gridView = (GridView)rootView;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PhotoAdapter(this, getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new PhotoScrollListener(this));

        gridView.setOnItemClickListener(new PhotoItemClickListener(this));
    }

    /**
     * Starts at most one background load; calls made while loading is set are dropped.
     */
    void loadNextPage() {
        if(!loading) {
            loading = true;

            new Thread(new PhotoLoadTask(this)).start();
        }
    }
}
