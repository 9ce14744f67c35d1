/*
 * Turns a nearby response, which is a JSON array of people, into grid items appended to the
 * fragment's adapter. It then clears the loading flag so paging can continue.
 */
package mobi.welrenex.android.chats;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.JsonResponseHandler;
import mobi.welrenex.android.settings.grid.GridItem;
import mobi.welrenex.android.users.TwitterHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class NearbyResponseHandler extends JsonResponseHandler {
    final NearbyLocationTask task;

    NearbyResponseHandler(NearbyLocationTask task) {
        this.task = task;
    }

    /**
     * loading is not cleared here, so loadNearby stays blocked until reload resets it.
     */
    @Override
    public void onError(int code, String response) {
        task.fragment.showInfo(R.string.not_found_nearby_people);
    }

    @Override
    public void onResult(String response) {
        try {

            JSONArray json = new JSONArray(response);
            for (int i = 0; i < json.length(); i++) {
                JSONObject entry = json.getJSONObject(i);
                GridItem item = new GridItem();
                String distance = entry.getString("distance");
                item.extra = entry.getString("screen_name");
                item.imageUrl = TwitterHelper.profileImageUrl(entry.getString("screen_name"), "original");
                item.code = entry.getString("id");
                item.title = entry.getString("name");
                item.subtitle = task.fragment.formatDistance(distance);
                // Only the exact text "0" marks an item as hidden; for example, "0.00" does not.
                item.hidden = distance.equals("0");
                task.fragment.adapter.add(item);

            }
            task.fragment.loading = false;

            task.fragment.hideInfo();
            // an empty page means there is nothing more to load
            if (json.length() == 0) {
                task.fragment.noMoreResults = true;
                if (task.fragment.adapter.getCount() == 0) {
                    task.fragment.showInfo(R.string.not_found_nearby_people);
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing key partway through the array, is reported
            // through onError. Items added before the failure stay in the grid.
            onError(0, null);
        }
    }
}
