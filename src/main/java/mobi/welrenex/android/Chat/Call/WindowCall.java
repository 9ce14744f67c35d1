/*
 * Activity that shows a voice or video call. onCreate reads userId, call_type and a listener
 * Messenger from the intent extras and shows the friend's alias over a darkened wallpaper. It then
 * registers by sending REGISTER with a Messenger over its own CallHandler. The listener drives the
 * screen through CallHandler into applyCallState, which picks the ringing or connected controls
 * and tells the CallStatusTicker what to show. Button taps and onDestroy reply through
 * sendMessage; destroying the screen sends END unless the listener ended the call first.
 */
package mobi.welrenex.android.Chat.Call;

import android.app.Activity;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.ImageEffects;

import org.webrtc.VideoRendererGui;

public class WindowCall extends Activity {

	/**
	 * 1 = ringing
	 * 2 = connected
	 */
	int viewState;

	String tag = "WindowCall";

	ImageView background;

	View ringingControls, connectedControls;

	TextView statusText;

	/**
	 * Created while the activity object is built, so ticker runs post to that thread's Looper.
	 */
	Handler tickHandler = new Handler();

	/**
	 * Destination of every outgoing message, set in onCreate; calling sendMessage before then
	 * throws NullPointerException.
	 */
	Messenger listener;

	int callType;

	/**
	 * Formats elapsed milliseconds as if they were a date, so minutes wrap at 60. For example
	 * 75000 ms shows "01:15" and 3661000 ms shows "01:01". UTC, so the local zone's offset does
	 * not shift the minutes.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

	/**
	 * Cleared by CallHandler on END, so a finish requested by the listener is not answered with
	 * another END.
	 */
	boolean sendHangupOnDestroy = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		VideoRendererGui.setView((GLSurfaceView) findViewById(R.id.window_call_glview), null);
		// The extras must be present; without them the next line throws NullPointerException.
		Bundle bundle = getIntent().getExtras();
		String userId = bundle.getString("userId");
		callType = bundle.getInt("call_type");
		statusText = (TextView) findViewById(R.id.window_call_status_text);
		ringingControls = findViewById(R.id.window_call_ringing_controls);
		connectedControls = findViewById(R.id.window_call_connected_controls);
		showFriendInfo(userId);
		listener = (Messenger) bundle.get("listener");
		// The REGISTER payload is an Object array holding a Messenger over messageHandler, through
		// which the listener sends codes back, and this activity.
		sendMessage(CallEvent.REGISTER, new Object[]{new Messenger(
				messageHandler), this});
		keepScreenOn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the status ticker's repost loop.
		tickHandler.removeCallbacksAndMessages(null);
		if (sendHangupOnDestroy)
			sendMessage(CallEvent.END, null);
	}

	/**
	 * Empty, so the Back key does not close the call screen.
	 */
	@Override
	public void onBackPressed() {
	}

	void showFriendInfo(String userId) {
		Drawable wallpaper = WallpaperManager.getInstance(WindowCall.this).getDrawable();
		this.background = ((ImageView) findViewById(R.id.window_call_background));
		this.background.setColorFilter(ImageEffects.createBrightnessFilter(-60));
		this.background.setImageDrawable(wallpaper);
		// Only the first matching roster row is used; with no row, the raw userId is shown as the
		// name.
		Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI,
				new String[]{"alias"}, "jid = ?", new String[]{userId}, null);
		TextView textView = (TextView) findViewById(R.id.window_call_friend_name);
		if (cursor.moveToNext())
			textView.setText(cursor.getString(cursor.getColumnIndex("alias")));
		else
			textView.setText(userId);
		cursor.close();
	}

	void sendAccept() {
		sendMessage(CallEvent.ACCEPT, null);
	}

	/**
	 * A field initializer, so it already exists when onCreate wraps it in the REGISTER Messenger.
	 */
	Handler messageHandler = new CallHandler(this);

	void applyCallState(int state, String message) {
		View view;
		int tickerMode = 0, interval = 0;
		String text = null;
		// Outgoing calls always get the connected controls, which have hangup only. Incoming calls
		// get the ringing controls, with accept and hangup, until CONNECTING or CONNECTED arrives.
		if ((CallType.OUTGOING_VOICE == callType || CallType.OUTGOING_VIDEO == callType)
				|| state == CallEvent.CONNECTED
				|| state == CallEvent.CONNECTING) {
			showConnectedControls();
		} else
			showRingingControls();

		// One ticker mode per state: mode 1 adds dots for CALLING and CONNECTING, mode 2 blinks
		// for BUSY and ENDED, and mode 3 shows the elapsed time for CONNECTED. Any other state
		// leaves tickerMode at 0 and the status unchanged.
		if (state == CallEvent.CALLING) {
			tickerMode = 1;
			interval = 500;
			if (CallType.OUTGOING_VOICE == callType) {
				text = getString(R.string.sesli_araniyor);
			} else if (CallType.OUTGOING_VIDEO == callType) {
				text = getString(R.string.goruntulu_araniyor);
			} else if (CallType.INCOMING_VOICE == callType) {
				text = getString(R.string.sesli_ariyor);
			} else if (CallType.INCOMING_VIDEO == callType) {
				text = getString(R.string.goruntulu_ariyor);
			}
		} else if (state == CallEvent.CONNECTING) {
			tickerMode = 1;
			interval = 500;
			text = getString(R.string.baglaniliyor);
		} else if (state == CallEvent.BUSY) {
			tickerMode = 2;
			interval = 500;
			text = getString(R.string.mesgul);
		} else if (state == CallEvent.ENDED) {
			tickerMode = 2;
			interval = 500;
			text = getString(R.string.baglanti_sonlandirildi);
		} else if (state == CallEvent.CONNECTED) {
			tickerMode = 3;
			interval = 1000;
			// message carries the call start time used by the elapsed-time display
			text = message;
			// For video calls, hides the wallpaper background and shows the camera-switch button,
			// which sends SWITCH_CAMERA.
			if (CallType.OUTGOING_VIDEO == callType || CallType.INCOMING_VIDEO == callType) {
				this.background.setVisibility(View.GONE);
				view = findViewById(R.id.camera_switch);
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new CameraSwitchListener(this));
			}
		}
		if (tickerMode != 0) {
			statusTicker.showStatus(tickerMode, text, interval);
		}
	}

	/**
	 * Returns false only when the remote send throws RemoteException; each call builds a fresh
	 * Message.
	 */
	boolean sendMessage(int type, Object obj) {
		boolean success = true;
		Log.e(this.tag, "type: " + type);
		try {
			Message message = new Message();
			message.what = type;
			message.obj = obj;
			this.listener.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * One instance shared by the hangup buttons of both control sets.
	 */
	View.OnClickListener hangupListener = new HangupListener(this);

	void showRingingControls() {
		// viewState makes repeated calls no-ops, so listeners are wired once; after the connected
		// controls (viewState 2, one-way) it is a no-op too.
		if (this.viewState == 0) {
			this.ringingControls.setVisibility(View.VISIBLE);
			this.connectedControls.setVisibility(View.GONE);
			findViewById(R.id.window_call_ringing_accepted).setOnClickListener(
					new AcceptListener(this));
			findViewById(R.id.window_call_ringing_hangup).setOnClickListener(hangupListener);
			this.viewState = 1;
		}
	}

	/**
	 * The only ticker for this activity; its first showStatus call starts the repeating loop.
	 */
	StatusTicker statusTicker = new CallStatusTicker(this);

	/**
	 * Drops both control references after swapping visibility. This is safe because
	 * showRingingControls acts only at viewState 0 and this branch is skipped once viewState is 2,
	 * so the switch is one-way.
	 */
	void showConnectedControls() {
		if (this.viewState != 2) {
			this.ringingControls.setVisibility(View.GONE);
			this.connectedControls.setVisibility(View.VISIBLE);
			findViewById(R.id.window_call_connected_hangup).setOnClickListener(hangupListener);
			this.ringingControls = null;
			this.connectedControls = null;
			this.viewState = 2;
		}
	}

	// keeps the screen on and shows the call over the lock screen
	void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Called by CallStatusTicker on each tick; a null value empties the label.
	 */
	void setStatusText(String statusText) {
		this.statusText.setText(statusText);
	}
}
