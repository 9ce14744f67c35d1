// Stand-in for the emojicon library's EmojiconGridFragment (the library is not served): a grid of emoji; a tap
// hands the emoji to the host activity's OnEmojiconClickedListener.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /** Code points of the emoji offered. */
    static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F609, 0x1F60E, 0x1F622,
            0x1F62D, 0x1F621, 0x1F631, 0x1F634, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764, 0x1F494,
            0x1F389, 0x1F525, 0x1F339};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid always shows these 21 fixed emoji, whereas the library's grid shows the array
        // it is created with.
        final String[] emoji = new String[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++)
            emoji[i] = new String(Character.toChars(EMOJI[i]));

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                return view;
            }
        });
        // Only the activity can be the listener here; the library also accepts a parent fragment.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(new Emojicon(emoji[position]));
            }
        });
        return grid;
    }
}
