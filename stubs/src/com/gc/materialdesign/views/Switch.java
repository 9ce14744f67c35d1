// Stand-in for the MaterialDesign widget library's Switch (com.gc.materialdesign.views.Switch; the library is
// not served): only the fields its ball view p reads. Nothing in the app creates a Switch.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Switch extends RelativeLayout {

    /** checked */
    boolean c_3;

    /** colour of the checked ball */
    int a;

    /** the ball */
    p b;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
