/*
 * Binds timeline tweets to the rows of the profile tweet list. Each row's child views are looked
 * up once into a TweetViewHolder, which is stored as the view's tag. Every bind refills the name,
 * handle, text, counts, relative time and avatar from the Status at that position. Images load
 * through Glide against the list fragment's activity, and TwitterHelper builds the avatar URL from
 * the author's screen name.
 */
package mobi.welrenex.android.profile;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.welrenex.android.R;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.ExtendedMediaEntity;
import twitter4j.Status;
import twitter4j.User;

class TweetAdapter extends ArrayAdapter {

    final TweetListFragment listFragment;

    public TweetAdapter(TweetListFragment fr, Context context) {
        super(context, R.layout.profile_fragment_tweets);
        listFragment = fr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Status status = (Status) getItem(position);
        TweetViewHolder holder;
        View v;
        // A row is inflated and its views looked up only when none is recycled. A recycled row
        // brings its holder back through getTag, so every field below must be set on every bind to
        // overwrite the previous tweet.
        if(convertView == null) {
            holder = new TweetViewHolder(listFragment);
            v = LayoutInflater.from(getContext()).inflate(R.layout.profile_fragment_tweets, parent, false);
            holder.nameView = (TextView)v.findViewById(R.id.name);
            holder.screenNameView = (TextView)v.findViewById(R.id.screen_name);
            holder.textView = (TextView)v.findViewById(R.id.status_text);
            holder.retweetView = (TextView)v.findViewById(R.id.retweet_count);
            holder.favoriteView = (TextView)v.findViewById(R.id.favorite_count);
            holder.timeView = (TextView)v.findViewById(R.id.time);
            holder.avatar = (ImageView) v.findViewById(R.id.profile_image);
            v.setTag(holder);
        }
        else {
            holder = (TweetViewHolder) convertView.getTag();
            v = convertView;
        }

        User user = status.getUser();
        holder.nameView.setText(user.getName());
        holder.screenNameView.setText("@" + user.getScreenName());
        holder.textView.setText(status.getText());
        // Appending "" turns the int counts into text, e.g. 42 becomes "42"; passing a raw int to
        // setText would be read as a resource id.
        holder.retweetView.setText(status.getRetweetCount() + "");
        holder.favoriteView.setText(status.getFavoriteCount() + "");
        // With a day as the finest resolution, the label is given in days rather than minutes or
        // hours, measured against the current clock.
        holder.timeView.setText(DateUtils.getRelativeTimeSpanString(status.getCreatedAt().getTime(),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));

        if(status.getExtendedMediaEntities().length != 0) {
            ArrayList<ImageView> views = new ArrayList<>();
            for(ExtendedMediaEntity media : status.getExtendedMediaEntities()) {
                views.add(new ImageView(getContext()));
                views.get(views.size() - 1).setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(listFragment.getActivity())
                        .load(media.getExpandedURL())
                        .into(views.get(views.size() -1));
            }
        }

        // Any exception thrown while starting the avatar load is swallowed, so the row is still
        // returned with its text filled.
        try {
            Glide.with(listFragment.getActivity())
                    .load(TwitterHelper.profileImageUrl(user.getScreenName(), "bigger"))
                    .into(holder.avatar);
        }
        catch(Exception e) {}

        // Keeps the bound tweet with the row's holder; it is replaced on each rebind of a recycled
        // row.
        holder.status = status;

        return v;
    }
}
