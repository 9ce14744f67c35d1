// Stand-in for the MaterialDesign widget library's check box (com.gc.materialdesign.views.CheckBox; the
// library is not served): a plain check box.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
