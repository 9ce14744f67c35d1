/*
 * Three audio output routes: speakerphone, wired headset or earpiece.
 */
package mobi.welrenex.android.Chat.Call;

public enum AudioRoute {
	SPEAKER_PHONE,
	WIRED_HEADSET,
	EARPIECE
}
