/*
 * Draws chat history rows from a message cursor, building each row by hand in getView rather than
 * through CursorAdapter's newView/bindView. Each row is a chat_row LinearLayout whose tag is a
 * ChatRow holder chosen by the msg_type column, and a recycled row is reused only when its
 * holder's messageType matches. A day header goes at index 0 whenever a message's day differs from
 * the previous row's. Incoming unread messages are marked read through ChatActivity as they are
 * drawn.
 */
package mobi.welrenex.android.Chat;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Chat.row.ChatRow;
import mobi.welrenex.android.Chat.row.AudioRow;
import mobi.welrenex.android.Chat.row.ContactRow;
import mobi.welrenex.android.Chat.row.FileRow;
import mobi.welrenex.android.Chat.row.ImageRow;
import mobi.welrenex.android.Chat.row.TextRow;
import mobi.welrenex.android.Chat.row.VideoRow;
import mobi.welrenex.android.Chat.row.YoutubeRow;

public class ChatAdapter extends CursorAdapter {

    ChatActivity activity;
	LayoutInflater inflater;
	String peerId;

	public ChatAdapter(ChatActivity activity, Cursor cursor, String peerId) {
		super(activity, cursor);
		this.peerId = peerId;
		inflater = activity.getLayoutInflater();
        this.activity = activity;
	}

	/**
	 * Left empty because getView is overridden without calling super, so CursorAdapter never
	 * reaches bindView or newView.
	 */
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Returns a tagged chat_row layout for position, or a bare chat_row_info notice for type 11.
	 * That notice has no tag, so when it comes back as convertView it falls into the rebuild
	 * branch.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout v = null;
		if ( null == convertView ){
			v = newRowLayout();
		} else {
			// convertView must be a LinearLayout, which the type 11 branch also assumes for
			// chat_row_info.
			v = (LinearLayout) convertView;
		}
		
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		
		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		String messageTime = formatTime(timestamp);
		String messageDay = formatDay(timestamp);
		int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		String messageContent = cursor.getString(cursor.getColumnIndex("message"));
		String messageId = cursor.getString(cursor.getColumnIndex("pid"));
		// msg_type is stored as text and parsed here, so a non-numeric value throws
		// NumberFormatException.
		int messageType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_type")));
		
		int direction = cursor.getInt(cursor.getColumnIndex("from_me"));
		// Only from_me == 1 counts as sent by this user; any other value is treated as incoming.
		boolean isFromMe = direction == 1 ? true : false; 
		
		int readState = cursor.getInt(cursor.getColumnIndex("read"));
		String percent = cursor.getString(cursor.getColumnIndex("percent"));
		
		String lastMessageDay = "";
		if ( 0 != position ){
			// Every value of the current row is read above, because this move leaves the cursor on
			// the previous row.
			cursor.moveToPosition(position-1);
			long lastMessageTimestamp = cursor.getLong(cursor.getColumnIndex("date"));
			lastMessageDay = formatDay(lastMessageTimestamp);
		}
		
		// a recycled row of the same type is reused after dropping its old day header
		if( null != v.getTag() && ((ChatRow)v.getTag()).messageType == messageType ){
			
			View infoLayout = v.findViewById(mobi.welrenex.android.R.id.info_layout);
			
			if( null != infoLayout ){
				// When an info layout is found, index 0 is taken to be the day header added on an
				// earlier bind. Removing it lets this position decide afresh whether it needs one.
				v.removeViewAt(0);
			}
			
		} else {
			
			// user blocked notice
			if (11 == messageType) {
				
				// Type 11 rows return at once, with no holder, no day header and no read marking.
				v = (LinearLayout) inflater.inflate(mobi.welrenex.android.R.layout.chat_row_info, null);
				((TextView) v.findViewById(mobi.welrenex.android.R.id.info_text)).setText(activity.getString(R.string.user_block_info));

				return v;
			}
			
			v = newRowLayout();
			// The type-specific row goes at index 0 of chatrow_ui_layout. Its holder becomes the
			// tag so a later recycle can compare messageType.
			View row = inflateRowForType(messageType, v);
			((LinearLayout) v.findViewById(mobi.welrenex.android.R.id.chatrow_ui_layout)).addView(row, 0);
			Object holder = createViewHolder(row, messageType);
			v.setTag(holder);
			
		}
			
		// A header is shown at position 0, where lastMessageDay stays empty, and wherever the day
		// changes. For example, rows at 23:50 and at 00:10 the next day put a header above the
		// second, while two rows on the same day share one.
		if ( lastMessageDay.equals("") || !lastMessageDay.equals(messageDay) ) {
			
			View daylayout =  inflater.inflate(mobi.welrenex.android.R.layout.chat_row_info, null);
			((TextView) daylayout.findViewById(mobi.welrenex.android.R.id.info_text)).setText(messageDay);
			v.addView(daylayout, 0);
			
		} 
		
		// The holder gets the row id as a string, along with the raw percent and read column
		// values.
		Object holder = v.getTag();
		
		((ChatRow)holder).bind(messageContent, ""+rowId, isFromMe, percent, readState, messageTime);
		
		// An incoming message with read == 0 is marked read as soon as it is drawn, using both its
		// row id and its pid.
		if( !isFromMe && readState == 0 )
		{
			activity.markAsRead(rowId, messageId);
		}
		
		return v;
	}
	
	LinearLayout newRowLayout()
	{
		return (LinearLayout) inflater.inflate(R.layout.chat_row, null);
	}
	
	/**
	 * Maps type to layout: 4 audio, 2 and 3 image, 5 person, 6 location, 0 text, 8 YouTube. The
	 * row is inflated without attaching, so the caller chooses its index.
	 */
	View inflateRowForType(int messageType, ViewGroup v)
	{
		int row_resource = 0;
		
		if ( 4 == messageType ){
			row_resource = R.layout.chat_row_audio;
		} else   if (2 == messageType || 3 == messageType) {
			row_resource = R.layout.chat_row_image;
		} else if ( 5 == messageType ) {
			row_resource = R.layout.chat_row_person;
		} else if ( 6 == messageType ) {
			row_resource = R.layout.chat_row_location;
		} else if (0 == messageType) {
			row_resource = R.layout.chat_row_text;
		} else if ( 8 == messageType ) {
			row_resource = R.layout.chat_row_youtube;
		} 
		
		return inflater.inflate(row_resource, v, false);
	}
	
	/**
	 * Type 6 rows use FileRow. Setting messageType lets getView reuse only rows of the same type.
	 */
	Object createViewHolder(View row, int messageType)
	{
		Object holder = null;
		
		if ( 4 == messageType ){
			holder = new AudioRow((LinearLayout) row, activity);
		} else   if (2 == messageType) {
			holder = new ImageRow(row, activity);
		}
		else if ( 5 == messageType ) {
			holder = new ContactRow(row, activity);
		} else if ( 6 == messageType ) {
			holder = new FileRow(row, activity);
		} else if (0 == messageType) {
			holder = new TextRow(row, activity);
		} else if ( 8 == messageType ) {
			holder = new YoutubeRow(row, activity);
		} else if ( 3 == messageType ) {
			holder = new VideoRow(row, activity);
		}
		
		((ChatRow)holder).messageType = messageType;
		
		return holder;
	}

	/**
	 * Builds a new formatter on each call. The resulting label, with day, short month, year and
	 * weekday, is also the key compared between adjacent rows.
	 */
	private String formatDay(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM y EEEE");
		Date date = new Date(timestamp);
		return formatter.format(date);
	}
	
    /**
     * Returns the 24-hour hour and minute in the default time zone, for example 14:05. It is
     * static, so it needs no adapter instance.
     */
    public static String formatTime(long timestamp) {
    	
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date = new Date(timestamp);
        return formatter.format(date);
    }
}
