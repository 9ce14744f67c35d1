/*
 * Callers build items with createPhoto and open the viewer with start, which packs the title and a
 * one-item list into the intent. onCreate reads both back, gives the same list to the pager
 * adapter and the page listener, and wires each action layout to one shared click listener and one
 * shared touch listener. Those helpers receive this activity, so they can reach its views,
 * updateAction and showPhotoInfo.
 */
package mobi.welrenex.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Full-screen viewer for one or more photos: a pager of zoomable images and, over it, the details
 * (toolbar, "n / N" and the retweet, favorite and share actions) that a tap on a photo toggles.
 */
public class PhotoActivity extends ActionBarActivity {

    /**
     * Keys written by start and read back in onCreate; the photos extra holds an ArrayList of
     * photo_activity_item.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PHOTOS = "photos";

    /**
     * Looked up once in onCreate after setContentView and null before it, so updateAction and
     * showPhotoInfo must not run earlier.
     */
    View detailsLayout;
    TextView retweetText;
    TextView favoriteText;
    TextView infoText;

    /**
     * One photo: an optional bitmap shown at once, and the URL of the full image loaded over it.
     */
    public static class photo_activity_item implements Parcelable {
        /**
         * Android rebuilds items from the intent through this static field.
         */
        public static final Parcelable.Creator CREATOR = new PhotoItemCreator();

        public Bitmap source;
        public String url;

        photo_activity_item(Bitmap source, String url) {
            this.source = source;
            this.url = url;
        }

        /**
         * Must read in the order writeToParcel writes, bitmap first and then URL; changing one
         * side alone breaks unparceling.
         */
        photo_activity_item(Parcel parcel) {
            source = parcel.readParcelable(Bitmap.class.getClassLoader());
            url = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(source, flags);
            parcel.writeString(url);
        }
    }

    /**
     * The drawable, when given, is copied into a bitmap so it can travel in the intent.
     */
    public static photo_activity_item createPhoto(Drawable drawable, String url) {
        // Stays null for a null drawable or one without a positive intrinsic width and height; the
        // item then carries only the URL.
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is used as is; only other drawables are drawn into a new
        // bitmap.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds span the whole canvas so the drawable fills the bitmap, e.g. 0,0,120,80
            // for a 120x80 drawable; this also changes the bounds of the drawable passed in.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return new photo_activity_item(bitmap, url);
    }

    public static void start(Context context, String title, photo_activity_item photo) {
        // onCreate always reads a list and shows its first entry, so the single photo is wrapped
        // in one.
        ArrayList<photo_activity_item> photos = new ArrayList<photo_activity_item>();
        photos.add(photo);
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        detailsLayout = findViewById(R.id.photo_details_layout);
        retweetText = (TextView) findViewById(R.id.retweet_text);
        favoriteText = (TextView) findViewById(R.id.favorite_text);
        infoText = (TextView) findViewById(R.id.photo_info);

        // Must be present with at least one item, because photos.get(0) below reads the first;
        // start always passes exactly one.
        ArrayList photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, photos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this, pagerAdapter, photos));

        PhotoActionListener actionListener = new PhotoActionListener(this);
        ImageTouchListener touchListener = new ImageTouchListener(this);
        int[] actions = new int[] { R.id.retweet_layout, R.id.favorite_layout, R.id.share_layout };
        for (int id : actions) {
            findViewById(id).setOnClickListener(actionListener);
            findViewById(id).setOnTouchListener(touchListener);
        }

        // Pager position 0 is shown as index 1.
        showPhotoInfo((photo_activity_item) photos.get(0), 1, photos.size());
    }

    /**
     * A bold label marks the action as on.
     */
    void updateAction(TextView label, boolean on) {
        // The label text stays the same and only the typeface changes, so a repeated call with the
        // same flag changes nothing.
        label.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    void showPhotoInfo(photo_activity_item photo, int index, int count) {
        // The index is one-based, e.g. the second of five photos shows "2 / 5".
        infoText.setText(index + " / " + count);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow, enabled in onCreate, is handled here; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
