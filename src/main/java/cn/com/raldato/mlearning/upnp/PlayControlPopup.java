/*
 * Shows a full-window popup that drives a remote player through PlayerControl: the buttons call
 * close, play or pause, and volume up or down, and the seek bar maps its 0 to 1000 range onto the
 * current duration. The caller reports state back through setPlaying and updateProgress and starts
 * polling with showControls. While visible and not dragging, a main-looper handler calls
 * updateTime every 900 ms; dismissing, resetting, pausing or starting a drag cancels the pending
 * call. The close button closes the control, clears the state and dismisses the popup.
 */
package cn.com.raldato.mlearning.upnp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.databinding.DmcPopupWindowBinding;
import com.calravex.clingupnp.util.TimeUtilsKt;

/**
 * Control Popup Window
 */
public final class PlayControlPopup extends PopupWindow {

    /**
     * Message code for the status update, sent 900 ms after scheduling.
     */
    private static final int HANDLER_WHAT_STATUS = 66;
    private static final long HANDLER_WHAT_STATUS_DELAY = 900;

    private final DmcPopupWindowBinding binding;
    private final Handler handler;
    /**
     * May be null; every button handler checks it before calling.
     */
    private PlayerControl control;
    /**
     * Last total passed to updateProgress and used to turn a seek-bar position into a time;
     * resetState sets it to 0, so a seek before the next update maps to 0.
     */
    private long duration;
    /**
     * Set by showControls and cleared by resetState; gates both polling and seeking.
     */
    private boolean visible;
    /**
     * Set by setPlaying and resetState; the play/pause button reads it but does not change it, so
     * the icon only flips once the caller reports the new state.
     */
    private boolean playing;
    /**
     * True between the start and stop of a seek-bar drag.
     */
    private boolean dragging;

    public PlayControlPopup(Context context) {
        super(context);
        this.binding = DmcPopupWindowBinding.inflate(LayoutInflater.from(context));
        // Bound to the main looper, so the status update runs on the UI thread whoever schedules
        // it. It reschedules itself, so updateTime repeats every 900 ms while visible and not
        // dragging.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PlayerControl control = getControl();
                if (control != null) {
                    control.updateTime();
                }
                // Rescheduling goes through scheduleStatusUpdate, which rechecks visible and
                // dragging, so the loop stops by itself once either changes.
                scheduleStatusUpdate();
            }
        };
        setContentView(binding.getRoot());
        // The popup fills the window both ways.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setTouchable(true);
        setClippingEnabled(false);
        // A dismissed popup must not keep firing status messages.
        setOnDismissListener(() -> onDismissed(this));
        bindEvents();
    }

    private static final void onDismissed(PlayControlPopup playControlPopup) {
        playControlPopup.cancelStatusUpdate();
    }

    private final void bindEvents() {
        binding.closeButton.setOnClickListener(v -> onCloseClick(this, v));

        binding.startButton.setOnClickListener(v -> onPlayPauseClick(this, v));
        // With a max of 1000 the progress is in thousandths of the duration.
        binding.seekBar.setMax(1000);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private long progressPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by updateProgress are not from the user, so they do not overwrite
                // progressPosition or the time text.
                if (!fromUser) return;
                if (!visible) return;
                // Example: duration 240000 and progress 250 give 240000 * 250 / 1000 = 60000, in
                // the same unit as duration.
                progressPosition = (duration * progress) / seekBar.getMax();
                binding.currentTimeText.setText(TimeUtilsKt.formatTime(progressPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, status updates pause and updateProgress leaves the bar and
                // current time alone.
                dragging = true;
                cancelStatusUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (visible) {
                    PlayerControl control = getControl();
                    if (control != null) control.seekTo(progressPosition);
                }
                dragging = false;
                // Polling resumes only if the popup is still visible.
                scheduleStatusUpdate();
            }
        });
        binding.addVolumeButton.setOnClickListener(v -> onAddVolumeClick(this, v));
        binding.lessVolumeButton.setOnClickListener(v -> onLessVolumeClick(this, v));
    }

    private static final void onCloseClick(PlayControlPopup playControlPopup, View view) {
        PlayerControl control = playControlPopup.control;
        if (control != null) {
            control.close();
        }
        // State is reset before dismissing; the dismiss listener cancels the pending update once
        // more.
        playControlPopup.resetState();
        playControlPopup.dismiss();
    }

    private static final void onPlayPauseClick(PlayControlPopup playControlPopup, View view) {
        boolean playing = playControlPopup.playing;
        PlayerControl control = playControlPopup.control;
        if (playing) {
            if (control != null) control.pause();
        } else {
            if (control != null) control.play();
        }
    }

    private static final void onAddVolumeClick(PlayControlPopup playControlPopup, View view) {
        PlayerControl control = playControlPopup.control;
        if (control != null) {
            control.addVolume();
        }
    }

    private static final void onLessVolumeClick(PlayControlPopup playControlPopup, View view) {
        PlayerControl control = playControlPopup.control;
        if (control != null) {
            control.lessVolume();
        }
    }

    /**
     * Leaves control and the seek bar as they are; a later setControl or updateProgress replaces
     * them.
     */
    private final void resetState() {
        visible = false;
        playing = false;
        duration = 0;

        binding.startButton.setImageResource(R.drawable.player_xml_vector_play_icon);
        binding.deviceNameText.setText("");
        cancelStatusUpdate();
    }

    private final void scheduleStatusUpdate() {
        // Removing first keeps at most one pending status message, so repeated calls do not stack
        // updates.
        handler.removeMessages(HANDLER_WHAT_STATUS);
        if (visible && !dragging) {
            handler.sendEmptyMessageDelayed(HANDLER_WHAT_STATUS, HANDLER_WHAT_STATUS_DELAY);
        }
    }

    private final void cancelStatusUpdate() {
        handler.removeMessages(HANDLER_WHAT_STATUS);
    }

    public final PlayerControl getControl() {
        return control;
    }

    public final void setControl(PlayerControl playerControl) {
        control = playerControl;
    }

    /**
     * Only marks the controls as active and starts polling; showing the popup window itself is up
     * to the caller.
     */
    public final void showControls() {
        visible = true;
        scheduleStatusUpdate();
    }

    public final void setTitle(String name) {
        binding.deviceNameText.setText(name);
    }

    public final void setPlaying(boolean isPlaying) {
        playing = isPlaying;
        // Playing starts polling (if visible and not dragging); paused stops it, so updateTime is
        // not called while paused.
        if (isPlaying) {
            binding.startButton.setImageResource(R.drawable.player_xml_vector_pause_icon);
            scheduleStatusUpdate();
            return;
        }

        binding.startButton.setImageResource(R.drawable.player_xml_vector_play_icon);
        cancelStatusUpdate();
    }

    public final void updateProgress(long position, long total) {
        duration = total;
        if (!dragging) {
            // A total of 0 leaves the bar alone and avoids dividing by zero; example: position
            // 30000 of 120000 sets progress 1000 * 30000 / 120000 = 250.
            if (total > 0) {
                binding.seekBar.setProgress((int) ((binding.seekBar.getMax() * position) / total));
            }
            binding.currentTimeText.setText(TimeUtilsKt.formatTime(position));
        }
        // The total time is updated even while dragging, unlike the bar and current time.
        binding.totalTimeText.setText(TimeUtilsKt.formatTime(total));
    }

    /**
     * Implemented by the caller and handed over with setControl; the popup calls these methods and
     * receives results back only through setPlaying and updateProgress.
     */
    public interface PlayerControl {
        void close();

        void play();

        void pause();

        void seekTo(long position);

        void addVolume();

        void lessVolume();

        void updateTime();
    }
}
