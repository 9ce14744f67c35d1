/*
 * Shows one audio message in the chat and plays it through the single MediaPlayer that
 * ChatActivity holds for all audio rows. bindContent picks a layout from the transfer percent: a
 * progress bar while the file moves, the seek bar and play controls once it is complete, and a
 * retry icon when the transfer is not running. The play button moves player ownership to this
 * row's message. progressUpdater, completionListener and seekListener then keep the seek bar, the
 * icons and activity.savedPositions in step with the player. A row can be rebound to another
 * message, so each callback first checks that activity.playerMessageId still equals this row's
 * messageId before changing the view.
 */
package mobi.welrenex.android.Chat.row;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.R;

/**
 * Audio message row. All rows share one player, activity.mediaPlayer. activity.playerMessageId
 * holds the id of the message that currently owns it, and activity.savedPositions maps message id
 * to its last position in ms, stored as a string.
 */
public class AudioRow extends ChatRow {

    /**
     * The row's root LinearLayout; bindContent changes its orientation and width with the transfer
     * state.
     */
    LinearLayout bubble = null;
    View controlsLayout = null;
    TextView durationView = null;
    ImageView audioIcon = null;
    SeekBar seekBar;
    ProgressBar progressBar = null;
    ImageButton playButton;
    String mediaUrl = null;
    String messageId = null;
    ChatActivity activity = null;
    TextView currentDurationView;

    boolean outgoing;
    /**
     * Width read from the layout at construction. Every bind outside the not-running state
     * restores it, because that state sets the width to WRAP_CONTENT.
     */
    int defaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * The audio icon's right padding from the layout. Incoming in-progress binds restore it,
     * because the not-running state sets it to zero.
     */
    int iconPaddingRight = 0;

    /**
     * Listeners are attached once here. They read messageId, outgoing and mediaUrl when the event
     * fires, so they always act for the message bound most recently.
     */
    public AudioRow(LinearLayout view, ChatActivity activity) {
        super(view);
        controlsLayout = view.findViewById(R.id.chatrow_audioControllerLayout2);
        durationView = (TextView) view.findViewById(R.id.chatrow_audioDuration);
        seekBar = (SeekBar) view.findViewById(R.id.chatrow_audioSeekBar);
        playButton = (ImageButton) view.findViewById(R.id.chatrow_audioController);
        currentDurationView = (TextView) view.findViewById(R.id.chatrow_audioCurrentDuration);
        progressBar = (ProgressBar) view.findViewById(R.id.chatrow_audioProgressbar);
        audioIcon = (ImageView) view.findViewById(R.id.chatrow_AudioIcon);
        bubble = view;
        this.activity = activity;

        seekBar.setOnSeekBarChangeListener(seekListener);
        playButton.setOnClickListener(playClickListener);
        audioIcon.setOnClickListener(audioIconListener);

        defaultWidth = bubble.getLayoutParams().width;
        iconPaddingRight = audioIcon.getPaddingRight();
    }

    @Override
    public void bindContent(String messageJson, String messageId, boolean fromMe, String percent) {
        // outgoing must be set before applyTheme and updateIcons, which choose white or grey assets
        // from it.
        AudioMessage audio = AudioMessage.fromJson(messageJson, null);
        mediaUrl = audio.getPath();
        this.messageId = messageId;

        outgoing = fromMe;
        applyTheme();

        // The seek bar range and total length are set only for outgoing messages or completed
        // incoming ones. An incoming file that is still arriving keeps whatever values the row
        // showed before.
        if (fromMe || percent.equals("100")) {
            seekBar.setMax(audio.getDuration());
            durationView.setText(audio.getFormattedDuration());
        }

        // A percent containing '-' means the transfer is not running. Any other value is progress,
        // and "100" means done.
        if (!percent.contains("-")) {
            bubble.getLayoutParams().width = defaultWidth;

            if (!percent.equals("100")) {
                //transfer in progress
                if (percent.contains("-")) {
                    percent = "0";
                }
                // Incoming: the progress bar sits beside the audio icon in a horizontal bubble,
                // and the controls stay hidden until the file has arrived.
                if (!outgoing) {
                    // Integer.valueOf throws NumberFormatException if percent is not a whole
                    // number.
                    progressBar.setProgress(Integer.valueOf(percent));
                    progressBar.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    bubble.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
                    lp.setMargins(0,0,0,0);
                    progressBar.setLayoutParams(lp);

                    updateIcons(2);
                    audioIcon.setVisibility(View.VISIBLE);

                    audioIcon.setPadding(0, 0, iconPaddingRight, 0);
                } else {
                    // Outgoing: the controls stay visible, and the upload bar is stacked under
                    // them with a 15 px top margin.
                    progressBar.setProgress(Integer.valueOf(percent));
                    progressBar.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    bubble.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
                    lp.setMargins(0,15,0,0);
                    progressBar.setLayoutParams(lp);

                    audioIcon.setVisibility(View.GONE);
                }
            } else {
                //transfer completed
                progressBar.setVisibility(View.GONE);
                audioIcon.setVisibility(View.GONE);
                bubble.setOrientation(LinearLayout.VERTICAL);

                controlsLayout.setVisibility(View.VISIBLE);
            }

            // If this message owns the playing player, the rebound row takes over. It registers
            // its own completion listener, since the player may still hold one from a row that now
            // shows another message. It then moves the seek bar to the live position and restarts
            // the updater.
            if (activity.playerMessageId.equals(messageId) && isPlaying()) {
                activity.mediaPlayer.setOnCompletionListener(completionListener);
                seekBar.setProgress(getPosition());
                seekBar.postDelayed(progressUpdater, 1000);
                updateIcons(1);
            } else if (!outgoing && percent.equals("100")) {
                // Otherwise a completed incoming message shows its stored position, so "42000"
                // puts the thumb at 42 s. With no stored position it starts at 0.
                String savedPosition = (String)activity.savedPositions.get(messageId);
                if (savedPosition != null) {
                    seekBar.setProgress(Integer.valueOf(savedPosition));
                } else {
                    seekBar.setProgress(0);
                }
            }
        } else {
            //transfer not running
            if (activity.playerMessageId.equals(messageId) && isPlaying()) {
                pause();
            }

            progressBar.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);

            // State 3 shows the refresh icon. Tapping it reaches handleClick, which resumes or
            // restarts the transfer.
            updateIcons(3);
            audioIcon.setVisibility(View.VISIBLE);
            bubble.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            audioIcon.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Seeks only when the player is at a different position, lets the activity check the volume,
     * then starts. With no player it does nothing.
     */
    void playFrom(int position) {
        if (activity.mediaPlayer != null) {
            if (activity.mediaPlayer.getCurrentPosition() != position) {
                seekTo(position);
            }

            activity.checkVolume();
            activity.mediaPlayer.start();
        }
    }

    /**
     * Saves the position under activity.playerMessageId, the owner's id, and not under this row's
     * id. It then shows the play icon. With no player it does nothing.
     */
    public void pause() {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.pause();
            activity.savedPositions.put(activity.playerMessageId, "" + getPosition());
            updateIcons(0);
        }
    }

    /**
     * Zero when no player exists.
     */
    int getPosition() {
        return (activity.mediaPlayer == null) ? 0 : activity.mediaPlayer.getCurrentPosition();
    }

    void seekTo(int position) {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.seekTo(position);
        }
    }

    /**
     * False when no player exists; the result is a boxed Boolean.
     */
    public Boolean isPlaying() {
        return (activity.mediaPlayer == null) ? false : activity.mediaPlayer.isPlaying();
    }

    /**
     * Incoming messages get the left bubble with white drawables and text, outgoing ones the right
     * bubble with grey. It ends by resetting the button to play, and bindContent later switches it
     * to pause if this message is playing.
     */
    void applyTheme() {
        if (!outgoing) {
            bubble.setBackgroundResource(R.mipmap.msg_bubble_left);
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.audio_progressbar_white));
            seekBar.setProgressDrawable(resources.getDrawable(R.drawable.audio_seekbar_white));
            seekBar.setThumb(resources.getDrawable(R.drawable.audio_scrubber_control_white));
            int color = resources.getColor(R.color.colorWhite);
            durationView.setTextColor(color);
            currentDurationView.setTextColor(color);
        } else {
            bubble.setBackgroundResource(R.mipmap.msg_bubble_right);
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.audio_progressbar_grey));
            seekBar.setProgressDrawable(resources.getDrawable(R.drawable.audio_seekbar_grey));
            seekBar.setThumb(resources.getDrawable(R.drawable.audio_scrubber_control_grey));
            int color = resources.getColor(R.color.colorBlack54);
            durationView.setTextColor(color);
            currentDurationView.setTextColor(color);
        }

        updateIcons(0);
    }

    /**
     * States 0 and 1 set the play button to play or pause. States 2 and 3 set the audio icon to a
     * track or a refresh image. Each comes in white for incoming and grey for outgoing, and any
     * other value changes nothing.
     */
    void updateIcons(int playButtonState) {
        if (!outgoing) {
            if (playButtonState == 0) {
                playButton.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
            } else if (playButtonState == 1) {
                playButton.setImageResource(R.mipmap.ic_pause_white_24dp);
            } else if (playButtonState == 2) {
                audioIcon.setImageResource(R.mipmap.ic_audiotrack_white_24dp);
            } else if (playButtonState == 3) {
                audioIcon.setImageResource(R.mipmap.ic_refresh_white_24dp);
            }
        } else {
            if (playButtonState == 0) {
                playButton.setImageResource(R.mipmap.ic_play_arrow_grey600_24dp);
            } else if (playButtonState == 1) {
                playButton.setImageResource(R.mipmap.ic_pause_grey600_24dp);
            } else if (playButtonState == 2) {
                audioIcon.setImageResource(R.mipmap.ic_audiotrack_grey600_24dp);
            } else if (playButtonState == 3) {
                audioIcon.setImageResource(R.mipmap.ic_refresh_grey600_24dp);
            }
        }
    }

    /**
     * A newly created player is not playing, so a tap that switches ownership always takes the
     * start branch below.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Switching to another message saves the old one's position in savedPositions (a
                // paused one saved it on pause), stops and releases its player, and creates a player
                // for this file. Resuming then starts from the seek bar, which holds this message's
                // saved position.
                if (!activity.playerMessageId.equals(messageId)) {
                    String previousId = activity.playerMessageId;
                    activity.playerMessageId = messageId;
                    if (isPlaying()) {
                        activity.savedPositions.put(previousId, "" + getPosition());
                        activity.mediaPlayer.stop();
                    }
                    if (activity.mediaPlayer != null) {
                        activity.mediaPlayer.release();
                    }
                    activity.mediaPlayer = MediaPlayer.create(activity, Uri.parse(mediaUrl));
                    activity.mediaPlayer.setOnCompletionListener(completionListener);
                }
                if (isPlaying()) {
                    pause();
                } else {
                    // The first seek bar refresh comes one second after the start. Playback begins
                    // at the seek bar's value, which may be a saved position or one the user
                    // dragged to.
                    seekBar.postDelayed(progressUpdater, 1000);
                    playFrom(seekBar.getProgress());
                    updateIcons(1);
                }
            } catch (Exception e) {
                // No player for this file (create returns null for a missing or unreadable one):
                // the user is told, and the next tap tries again.
                activity.playerMessageId = "";
                activity.showToast(R.string.uzgunuz_isleminizi_gerceklestiremedik);
            }
        }
    };

    /**
     * Posted through the seek bar, it runs every 100 ms while this message plays but moves the
     * seek bar only once a second has passed since lastUpdate. Ticks at 1000, 1100 and so on up to
     * 1900 ms give one update. It stops rescheduling once playback pauses or ownership moves away,
     * and after a move it resets the button to play.
     */
    Runnable progressUpdater = new Runnable() {

        long lastUpdate = 0;

        @Override
        public void run() {
            if(isPlaying() && activity.playerMessageId.equals(messageId)){
                if (lastUpdate + 1000 <= System.currentTimeMillis()) {
                    // This setProgress is not from the user, so seekListener only refreshes the
                    // time text; it neither seeks nor saves.
                    seekBar.setProgress(getPosition());
                    lastUpdate = System.currentTimeMillis();
                }
                seekBar.postDelayed(this, 100);
            } else {
                if (!activity.playerMessageId.equals(messageId)) {
                    updateIcons(0);
                }
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The row may show another message by now; the finished one is the player's owner.
            if (activity.playerMessageId.equals(messageId)) {
                seekBar.setProgress(0);
                updateIcons(0);
            }
            // Stores "0" for the owner whether or not this row still shows it, so that message's
            // next play starts from the beginning.
            activity.savedPositions.put(activity.playerMessageId, "0");
        }
    };

    /**
     * onProgressChanged refreshes the elapsed-time text on every change, including changes made by
     * code.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currentDurationView.setText("" + AudioMessage.formatMillis(progress));
            // A user drag moves playback only when this message owns a playing player. Otherwise
            // the value waits on the seek bar for the next start.
            if(fromUser && isPlaying() && activity.playerMessageId.equals(messageId)){
                seekTo(progress);
            }
            // Every user drag is saved under this message's id, so the position survives a rebind.
            if(fromUser) {
                activity.savedPositions.put(messageId, "" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The audio icon is visible only while an incoming transfer is in progress or a transfer is
     * not running. Its taps go to handleClick, which pauses, resumes or restarts the transfer
     * based on the percent stored in the provider.
     */
    View.OnClickListener audioIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clickWhenDone is null, so tapping a finished download here does nothing.
            handleClick(activity, messageId, null);
        }
    };
}
