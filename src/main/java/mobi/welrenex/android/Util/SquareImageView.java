/*
 * An ImageView that measures itself square, using its measured width for both sides. Apart from
 * that it adds only a public position field for callers to store a value.
 */
package mobi.welrenex.android.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public int position;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth holds this pass's width. A width of 300
        // then gives 300x300, even if the height spec asked for less.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height always follows the measured width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
