// Stand-in for the MaterialDesign widget library's Switch (com.gc.materialdesign.views.Switch; the library is
// not served): holds the checked state, the colour and the ball view p that slides between its two ends.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class Switch extends RelativeLayout {

    /** checked */
    boolean c_3;

    /** colour of the checked ball */
    int a = Color.parseColor("#4CAF50");

    /** the ball; its a and b are the x positions of the unchecked and checked ends */
    p b;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        b = new p(this, context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        addView(b, new LayoutParams(size, size));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_3 = !c_3;
                b.b();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        super.onLayout(changed, l, t, r, bottom);
        b.a = 0;
        b.b = getWidth() - b.getWidth();
        b.setX(c_3 ? b.b : b.a);
    }
}
