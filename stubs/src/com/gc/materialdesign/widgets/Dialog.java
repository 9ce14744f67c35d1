// Stand-in for the MaterialDesign widget library's Dialog (com.gc.materialdesign.widgets.Dialog; the library is not
// served): a dialog with an optional title, a message, an accept button and an optional cancel button.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    final String title;
    final String message;
    View.OnClickListener acceptListener;
    String cancelText;
    View.OnClickListener cancelListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    /** Sets what the accept button runs before the dialog closes. */
    public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptClick) {
        acceptListener = onAcceptClick;
    }

    /** Adds a cancel button with the given label; it runs the listener, then closes the dialog. */
    public void addCancelButton(String buttonCancelText, View.OnClickListener onCancelClick) {
        cancelText = buttonCancelText;
        cancelListener = onCancelClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(24);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, dp(8));

        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(0, 0, 0, dp(16));
            content.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        buttons.setPadding(0, dp(16), 0, 0);
        if (cancelText != null) {
            buttons.addView(button(cancelText, cancelListener));
        }
        buttons.addView(button(context.getString(android.R.string.ok), acceptListener));
        content.addView(buttons);

        setContentView(content);
    }

    Button button(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                // This closes the dialog at once, while the library's dialog plays an exit
                // animation on its view before it closes.
                dismiss();
            }
        });
        return button;
    }

    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
