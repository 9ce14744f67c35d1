// Stand-in for the emojicon library's EmojiconTextView (the library is not served): a TextView, usable from
// XML; the system font draws the emoji.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
