/*
 * Carries out message actions for the chat screen on a stored message string, dispatching on the
 * numeric message type. Each action parses the string with the matching message class and then
 * copies, resends, shares, opens, searches or deletes through the ChatActivity given at
 * construction. Types that an action does not list are ignored by it.
 */
package mobi.welrenex.android.Chat;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Chat.media.MediaPathJson;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Chat.messages.ContactMessage;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.Chat.messages.YoutubeMessage;
import mobi.welrenex.android.Over.Data.ChatProvider;

public class MessageActions {

	ChatActivity activity;
	ClipboardManager clipboard;

	public MessageActions(ChatActivity activity) {
		this.activity = activity;
	}

	/**
	 * Copies a readable form: the contact display name for 5, the address for 6, the text itself
	 * for 0 and the video URL for 8. Other types copy nothing.
	 */
	public void copyToClipboard(String message, int messageType) {
		
		// Fetched lazily on the first copy and kept for later calls.
		if ( clipboard == null ) {
			clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE); 	
		}

		if ( 5 == messageType ) {

			ContactMessage person = new ContactMessage().parseVCard(message);
			clipboard.setText(person.getDisplayName());
			
		} else if ( 6 == messageType ) {

			LocationMessage location = LocationMessage.fromJson(message);
			clipboard.setText(location.getAddress());
			
		} else if (0 == messageType) {
			clipboard.setText(message);
		} else if ( 8 == messageType ) {
			
			YoutubeMessage youtube = YoutubeMessage.fromJson(message);
			clipboard.setText(youtube.getUrl());
			
		}
		
	}

	/**
	 * Deletes the ChatProvider row whose _id equals id.
	 */
	public void deleteMessage(String id) {
		activity.getContentResolver().delete(ChatProvider.CONTENT_URI, "_id=" + id, null);
	}

	public void noOpWithText(String message, int messageType) {


	}

	/**
	 * Text, location, contact and YouTube messages (0, 6, 5, 8) are queued again with their stored
	 * content unchanged. Any other type is dropped.
	 */
	public void resend(String message, int messageType) {
		
		// image, video and audio messages are forwarded by their local file path
		if ( 2 == messageType || 3 == messageType || 4 == messageType ){
			String localPath = MediaPathJson.getLocalPath(message);
			activity.enqueueMessage(localPath, messageType);
			
		} else {
			
			if (8 == messageType || 6 == messageType || 0 == messageType || 5 == messageType){
				activity.enqueueMessage(message, messageType);
			} 
		}
	}

	/**
	 * Builds one ACTION_SEND intent. Types 0 and 8 send EXTRA_TEXT as text/plain, while media and
	 * contacts send a file URI in EXTRA_STREAM. Locations skip sharing and open a map instead.
	 */
	public void share(String message, int messageType) {
		
		String mimeType = "";
		String path = "";
		Intent intent = new Intent();

        if ( 2 == messageType ) {
        	
            path = ImageMessage.fromJson(message).getOriginalPath();

		} else if ( 3 == messageType ) {

            path = VideoMessage.fromJson(message).getVideoPath();

		} else if ( 4 == messageType ) {
			
            path = AudioMessage.fromJson(message, null).getPath();
            
		} else if ( 0 == messageType ) {
			mimeType = "text/plain";
			intent.putExtra(Intent.EXTRA_TEXT, message);
		} else if ( 5 == messageType ) {

			String fileName = "";
			try {
				
				// The contact text is written to a temp file in the external cache so it can be
				// sent as a stream. If writing fails, the share is abandoned without notice.
				File sharedFile = File.createTempFile("contact", ".tmp", activity.getExternalCacheDir());
				FileOutputStream fos = new FileOutputStream(sharedFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
				try {
					myOutWriter.append(message);
				} finally {
					// Closing the writer in finally flushes the text before the file path is used.
					myOutWriter.close();
				}
				fos.close();
				
				fileName = sharedFile.getAbsolutePath();
				
			} catch (IOException e) {
				return;
			}
			
			mimeType = "text/x-vcard";
			Uri uri = Uri.parse("file:///" + fileName);  
			intent.putExtra(Intent.EXTRA_STREAM, uri); 

		} else if ( 8 == messageType ) {
			
			mimeType = "text/plain";
			intent.putExtra(Intent.EXTRA_TEXT, YoutubeMessage.fromJson(message).getUrl());
			
		} else if ( 6 == messageType ) {

			LocationMessage locationMessage = LocationMessage.fromJson(message);
			
			// Coordinates are stored as "latitude,longitude", so "41.01,28.97" gives 41.01 and
			// 28.97.
			String[] locations = locationMessage.getCoordinates().split(",");
			
			Double latitude = Double.parseDouble(locations[0]);
			Double longitude = Double.parseDouble(locations[1]);
			
			LocationMessage.openInMaps(activity, latitude, longitude);
			
			return;
		}

		// path is set only for types 2, 3 and 4, and the mime type then comes from the file
		// instead of a fixed value.
		if( !path.equals("") ){
			Uri imageUri = Uri.parse("file:///" + path);
			mimeType = activity.getMimeType(path);
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		}
		
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(mimeType);
		activity.startActivity(intent);
	}

	/**
	 * Opens the message in the matching app or screen for types 5, 6, 2, 3 and 8. Text and audio
	 * messages are ignored.
	 */
	public void openContent(String message, int messageType) {
		
		if ( 5 == messageType ) {
			
			ContactMessage.openInContacts(message, activity);
			
		} else if ( 6 == messageType ) {
			
			LocationMessage location = LocationMessage.fromJson(message);
			location.openLocationActivity(activity);
			
		} else if ( 2 == messageType ) {
			
			ImageMessage image = ImageMessage.fromJson(message);
			image.openInViewer(activity);
			
		} else if ( 3 == messageType ) {
			
			VideoMessage video = VideoMessage.fromJson(message);
			video.openInPlayer(activity);
			
		} else if ( 8 == messageType ) {
			
			YoutubeMessage youtube = YoutubeMessage.fromJson(message);
			youtube.openInYoutube(activity);
			
		}
	}

	public void noOpWithId(String messageId, int messageType) {

	}

	/**
	 * Web-searches the contact name, the address or the text itself; for any other type the query
	 * stays empty.
	 */
	public void webSearch(String message, int messageType) {
		
		String query = "";

		if ( 5 == messageType ) {
			ContactMessage person = new ContactMessage().parseVCard(message);
			query = person.getDisplayName();
		} else if ( 6 == messageType ) {
			LocationMessage location = LocationMessage.fromJson(message);
			query = location.getAddress();
		} else if (0 == messageType) {
			query = message;
		}
		
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY,query);
		activity.startActivity(intent);
	}

}
