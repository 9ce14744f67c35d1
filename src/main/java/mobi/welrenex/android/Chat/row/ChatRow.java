/*
 * Base class for chat message rows. The constructor finds the bubble and row layouts as the
 * parents of the content view, and bind runs the subclass's bindContent before setting the status
 * icon, the date and which side the row aligns to. Subclasses share helpers that read a message
 * back from ChatProvider, load an image file, and draw a transfer progress ring. handleClick turns
 * a tap into a pause, resume or restart of the transfer, or passes it on once the transfer is
 * complete.
 */
package mobi.welrenex.android.Chat.row;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.util.Locale;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.R;

public abstract class ChatRow {
    private TextView dateView = null;
    private ImageView statusView = null;
    private LinearLayout rowLayout = null;
    private LinearLayout bubbleLayout = null;
    public Resources resources;
    /**
     * fromMe and content hold the last bound values. bind sets them after bindContent, so inside
     * bindContent they still hold the previous message's values.
     */
    public boolean fromMe;
    public int messageType;
    public String content;

    public abstract void bindContent(String content, String messageId, boolean from_me, String percent);

    /**
     * innerView's parent must be a LinearLayout bubble whose parent is the row LinearLayout
     * containing chatrow_date and chatrow_status; any other view type fails the casts.
     */
    public ChatRow(View innerView) {
        bubbleLayout = (LinearLayout) innerView.getParent();
        rowLayout = (LinearLayout) bubbleLayout.getParent();

        dateView = (TextView) rowLayout.findViewById(R.id.chatrow_date);
        statusView = (ImageView) rowLayout.findViewById(R.id.chatrow_status);

        resources = rowLayout.getContext().getResources();
    }

    public void bind(String content, String messageId, boolean from_me, String percent, int status, String date) {
        bindContent(content, messageId, from_me, percent);
        updateStatus(status, from_me);
        dateView.setText(date);

        if (from_me) {
            rowLayout.setGravity(Gravity.RIGHT);
            // A 150 px pad on the side away from the sender keeps the bubble from reaching the far
            // edge.
            bubbleLayout.setPadding(150,0,0,0);
        } else {
            rowLayout.setGravity(Gravity.LEFT);
            bubbleLayout.setPadding(0,0,150,0);
        }

        this.fromMe = from_me;
        this.content = content;
    }

    void updateStatus(int status, boolean from_me) {
        setStatusIcon(status, from_me, statusView);
    }

    /**
     * Incoming messages get no status icon. Outgoing ones map states 0 to 4 to clock, check,
     * double check, error and colored double check. Any other state leaves the previous image in
     * place.
     */
    public static void setStatusIcon(int status, boolean from_me, ImageView statusView) {
        if (!from_me) {
            statusView.setImageBitmap(null);
        } else {
            switch (status) {
                case 0:
                    statusView.setImageResource(R.mipmap.ic_access_time);
                    break;
                case 1:
                    statusView.setImageResource(R.mipmap.ic_check);
                    break;
                case 2:
                    statusView.setImageResource(R.mipmap.ic_check_all);
                    break;
                case 3:
                    statusView.setImageResource(R.mipmap.ic_error_red);
                    break;
                case 4:
                    statusView.setImageResource(R.mipmap.ic_check_all_color);
                    break;
            }
        }
    }

    //Load full message out of the db
    public String loadMessage(Context context, String messageId) {
        // The selection is built from messageId. With no matching row the result is null.
        Cursor cursor = context.getContentResolver().query(ChatProvider.CONTENT_URI,
                new String[] { "message" },
                messageId + " = _id", null, null);
        String message = null;
        if (cursor.moveToFirst()) {
            message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        }
        cursor.close();
        return message;
    }

    //Load an image from file
    public void loadImage(String filePath, ImageView view) {
        File file = new File(filePath);
        if (file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            view.setImageBitmap(null);
        }
    }

    //Updates the progress ring and action icon of a message
    public void updateProgress(String percent, boolean from_me, ImageView statusView, HoloCircularProgressBar progressRing) {
        String progress = "0";
        if (percent != null && !percent.startsWith("-")) {
            if (percent.equals("100")) {
                progress = "1";
                statusView.setImageResource(R.mipmap.ic_play_arrow_white_36dp);
            } else {
                // The percent is written as two digits after "0.", so "7" becomes "0.07" and "45"
                // becomes "0.45".
                progress = "0." + String.format(Locale.US, "%02d", Integer.valueOf(percent));
                statusView.setImageResource(R.mipmap.ic_pause_white_36dp);
            }
        } else {
            if (from_me) {
                statusView.setImageResource(R.mipmap.ic_cloud_upload_white_36dp);
            } else {
                statusView.setImageResource(R.mipmap.ic_sync_white_36dp);
            }
        }

        String arabic = "\u0660";
        progress = progress.replace(arabic.charAt(0), '0');
        progressRing.setProgress(Float.valueOf(progress));
    }

    /**
     * Acts on the transfer state stored in the provider rather than on the view. It does nothing
     * at all while MyApplication.messageService is null.
     */
    public void handleClick(ChatActivity activity, String id, View clickWhenDone) {
        if (MyApplication.messageService != null) {
            Cursor cursor = activity.getContentResolver().query(
                    ChatProvider.CONTENT_URI,
                    new String[]{
                            "from_me",
                            "message",
                            "msg_type",
                            "percent"
                    },
                    id + " = _id", null, null);
            String msgUri = ChatProvider.CONTENT_URI + "/" + id;
            if (cursor.moveToFirst()) {
                String percent = cursor.getString(cursor.getColumnIndexOrThrow("percent"));
                int from_me = cursor.getInt(cursor.getColumnIndexOrThrow("from_me"));
                // A negative percent means the transfer is not running. "-1" resumes it and "-2"
                // restarts it; any other negative value does nothing.
                if (percent.contains("-")) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                    int msgType = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("msg_type")));
                    if (percent.equals("-1")) {
                        MyApplication.messageService.resumeTransfer(path, msgType, msgUri, activity.jid, from_me);
                    } else if (percent.equals("-2")) {
                        MyApplication.messageService.restartTransfer(msgUri, path, msgType, activity.jid);
                    }
                } else {
                    // When the transfer is finished, clickWhenDone's own click listener runs, if
                    // it has one. A null clickWhenDone makes a finished transfer a no-op.
                    if (!percent.equals("100")) {
                        //Transfer in progress
                        MyApplication.messageService.pauseTransfer(id, from_me);
                    } else if (clickWhenDone != null) {
                        //Transfer completed
                        clickWhenDone.callOnClick();
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}
