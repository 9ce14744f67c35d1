/*
 * Binds GridItem entries to main_grid_item cells in a GridView, reusing inflated cells through a
 * ViewHolder kept in each view's tag. Each cell's image gets press dimming and a click listener
 * that forwards taps to the grid as item clicks, using the position recorded on the image at bind
 * time. Images load asynchronously through Glide, with an account placeholder shown until they
 * arrive.
 */
package mobi.welrenex.android.settings.grid;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.ImageEffects;
import mobi.welrenex.android.Util.SquareImageView;

public class ImageGridAdapter extends ArrayAdapter<GridItem>
{
    FragmentActivity activity;
    /**
     * Grid this adapter feeds; ItemImageClickListener calls performItemClick on it to turn image
     * taps into item clicks.
     */
    GridView gridView;

    public ImageGridAdapter(FragmentActivity a, GridView gridView) {
        super(a, R.layout.main_grid_item);
        this.activity = a;
        this.gridView = gridView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        GridItem data = getItem(position);
        ViewHolder holder;

        // A new cell is inflated and its child views are looked up once, while a recycled cell
        // takes its holder from the tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder(this);
            view = LayoutInflater.from(getContext()).inflate(R.layout.main_grid_item, parent, false);

            holder.titleView = (TextView) view.findViewById(R.id.text1);
            holder.subtitleView = (TextView) view.findViewById(R.id.text2);
            holder.imageView = (SquareImageView) view.findViewById(R.id.image);
            holder.infoLayout = (LinearLayout) view.findViewById(R.id.location_info);

            ImageEffects.addPressDimming(holder.imageView);

            holder.imageView.setOnClickListener(new ItemImageClickListener(this));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind, recycled rows included, because the image click listener reads
        // the item position from it.
        holder.imageView.position = position;

        // Hidden items collapse the info layout with GONE so it takes no space; the else branch is
        // needed because a recycled cell may still be collapsed from an earlier item.
        if (data.hidden)
            holder.infoLayout.setVisibility(View.GONE);
        else
            holder.infoLayout.setVisibility(View.VISIBLE);

        holder.titleView.setText(data.title);
        holder.subtitleView.setText(data.subtitle);

        // Loading into the reused image view makes Glide cancel that view's earlier request, so an
        // image meant for a previous item does not land in this cell.
        Glide.with(activity).load(data.imageUrl).placeholder(R.mipmap.ic_account_box).into(holder.imageView);

        return view;
    }

}
