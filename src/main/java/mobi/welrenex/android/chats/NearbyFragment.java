/*
 * Shows nearby people in a paged grid. The first time the page is visible with a view,
 * setMenuVisibility creates a LocationService, and loadNearby posts NearbyLocationTask. That task
 * waits for a position and then requests a page offset by the current item count;
 * NearbyResponseHandler appends the results and clears loading. Scrolling near the end asks for
 * the next page, and pull-to-refresh clears everything and starts over. loading and noMoreResults
 * gate loadNearby so that only one lookup runs at a time and paging stops after an empty page.
 */
package mobi.welrenex.android.chats;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.LocationService;
import mobi.welrenex.android.Util.MeasurementSystem;
import mobi.welrenex.android.http.HttpHelper;
import mobi.welrenex.android.settings.grid.ImageGridAdapter;

public class NearbyFragment extends Fragment {



    ImageGridAdapter adapter;


    GridView gridView;

    SwipeRefreshLayout refreshLayout;

    LinearLayout infoLayout;
    TextView infoText;


    Handler handler;

    HttpHelper requestQueue;

    LocationService locationHelper;

    /**
     * Set when a lookup is posted and cleared when a page is parsed. While it is true, loadNearby
     * does nothing.
     */
    boolean loading = false;

    /**
     * Set when a page comes back empty; only reload clears it.
     */
    boolean noMoreResults = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so adapter, locationHelper and
        // both flags survive while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment_gridview, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        ImageGridAdapter loaded = adapter;
        gridView.setAdapter(adapter = new ImageGridAdapter(getActivity(), gridView));
        // A retained fragment keeps the people it loaded when its view is rebuilt, e.g. on rotation.
        for (int i = 0; loaded != null && i < loaded.getCount(); i++)
            adapter.add(loaded.getItem(i));
        infoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        infoText = (TextView) rootView.findViewById(R.id.info_layout_text);
        requestQueue = new HttpHelper();


        gridView.setOnScrollListener(new NearbyScrollListener(this));
        gridView.setOnItemClickListener(new NearbyItemClickListener(this));

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new NearbyRefreshListener(this));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager may make this the shown page before its view exists; the lookup starts now.
        if (getUserVisibleHint())
            setMenuVisibility(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The location lookup starts the first time the fragment becomes visible with its view,
        // and a non-null locationHelper marks that it has started.
        if (menuVisible && locationHelper == null && getView() != null) {
            locationHelper = new LocationService(getActivity());
            loadNearby();
        }
    }

    /**
     * A single runnable instance, so removeCallbacks can also cancel the one-second retries it
     * posts of itself.
     */
    Runnable loadRunnable = new NearbyLocationTask(this);

    void loadNearby() {

        if (locationHelper != null && !loading && !noMoreResults) {
            // Drops any in-flight request and any queued or retrying lookup before posting a new
            // one.
            requestQueue.cancelAllRequests(true);
            loading = true;
            if (handler != null)
                handler.removeCallbacks(loadRunnable);
            // new Handler() binds to the calling thread's looper, so the task runs on the UI
            // thread when loadNearby is called from there.
            handler = new Handler();
            handler.post(loadRunnable);
        }
    }

    /**
     * Both flags are reset first; otherwise a finished or in-flight load would make loadNearby
     * ignore the refresh.
     */
    void reload() {
        noMoreResults = false;
        loading = false;
        adapter.clear();
        hideInfo();
        loadNearby();
    }

    /**
     * Also stops the pull-to-refresh spinner, so any outcome that shows a message ends the
     * refresh.
     */
    void showInfo(int resource) {
        infoText.setText(resource);
        infoLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);

    }

    void hideInfo()  {
        infoLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    // the distance arrives in miles
    String formatDistance(String distanceMi) {
        // Uses the default locale's separator, the same one String.format("%.2f") writes, so the
        // "00" suffix can be matched and removed.
        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        float distance = Float.valueOf(distanceMi);
        String distanceText;
        if (MeasurementSystem.getDefaultSystem() == MeasurementSystem.METRIC) {
            // Converts miles to kilometres. For example, "2" becomes 3.218688 and shows as 3.22
            // km, while "0.5" becomes 0.804672, which falls to the meter branch and shows as 804
            // m.
            float km = distance * 1.609344f;
            if (km > 1) {
                // Removes ".00" (or ",00" where the locale uses a decimal comma) so whole values show
                // without decimals, for example "3" instead of "3.00".
                distanceText = getString(R.string.short_kilometer, String.format("%.2f", km).replace(decimalSeparator + "00", ""));
            } else {
                int meter = (int) (km * 1000);
                distanceText = getString(R.string.short_meter, meter+"");
            }
        } else {
            distanceText = getString(R.string.short_miles, String.format("%.2f", (distance)).replace(decimalSeparator + "00", ""));
        }
        return distanceText;
    }

}
