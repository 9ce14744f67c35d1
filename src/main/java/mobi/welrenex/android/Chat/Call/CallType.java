package mobi.welrenex.android.Chat.Call;

/**
 * Call signal codes, sent as "Type" in CallMessage JSON, so they are fixed between installs. 0 means
 * "no type". AUDIO_CALL and VIDEO_CALL are local commands that start a call and are never sent; the
 * caller keeps them as its call type, while the callee keeps the invite code from RING. The window's
 * OUTGOING and INCOMING types are those same values.
 */
public class CallType {

	public static final int AUDIO_CALL = 1;

	public static final int VIDEO_CALL = 2;

	public static final int AUDIO_INVITE = 3;

	public static final int VIDEO_INVITE = 4;

	public static final int READY = 5;

	public static final int RING = 6;

	public static final int HANG_UP = 7;

	public static final int OFFER = 8;

	public static final int ANSWER = 9;

	public static final int CANDIDATE = 10;

	public static final int OUTGOING_VOICE = AUDIO_CALL;

	public static final int OUTGOING_VIDEO = VIDEO_CALL;

	public static final int INCOMING_VOICE = AUDIO_INVITE;

	public static final int INCOMING_VIDEO = VIDEO_INVITE;
}
