/*
 * Emoji-capable edit text whose singleLine field lets the soft keyboard show its action key
 * instead of an enter key.
 */
package mobi.welrenex.android.Chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.rockerhieu.emojicon.EmojiconEditText;

public class EditTextMultiLine extends EmojiconEditText {
    
    /**
     * Read each time an input connection is created, so a change applies only when the keyboard
     * next connects to this view.
     */
    public boolean singleLine = false;

    public EditTextMultiLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public EditTextMultiLine(Context context) {
        super(context);
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs){
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (singleLine){
            // remove the IME_FLAG_NO_ENTER_ACTION flag so the keyboard shows its action button
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION ;
        }
        return inputConnection;
    }
}
