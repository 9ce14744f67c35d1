// Stand-in for the MaterialDesign widget library's flat button (com.gc.materialdesign.views.ButtonFlat; the
// library is not served): a borderless button, usable from XML with android:text and android:onClick.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
