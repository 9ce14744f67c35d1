// Stand-in for the MaterialDesign widget library's Switch (com.gc.materialdesign.views.Switch; the library is
// not served): only the fields its Ball view reads. Nothing in the app creates a Switch.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Switch extends RelativeLayout {

    /** checked */
    boolean checked;

    /** colour of the checked ball */
    int checkedColor;

    /** the ball */
    Ball ball;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
