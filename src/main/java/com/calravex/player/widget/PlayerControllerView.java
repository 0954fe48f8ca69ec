package com.calravex.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravex.clingupnp.util.TimeUtilsKt;
import com.calravex.player.R;
import com.calravex.player.render.RenderView;
import com.calravex.player.render.TextureRenderView;

import app.player.api.PlayerControl;
import app.player.gesture.GestureController;
import media.player.core.engine.PlayerEngine;

/**
 * Full-screen player view: the video on a TextureRenderView, a bottom bar (play/pause, times, seek
 * bar) and swipe gestures (left edge brightness, right edge volume, horizontal seek) through
 * GestureController and BrightnessVolumeView.
 */
public class PlayerControllerView extends FrameLayout implements GestureController.GestureCallback {
    private static final long PROGRESS_INTERVAL = 500;

    private final TextureRenderView renderView;
    private final BrightnessVolumeView brightnessVolumeView;
    private final ImageView playPauseView;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    private final SeekBar seekBar;
    private final GestureController gestureController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };
    private PlayerEngine player;
    private long seekPosition = -1;

    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_widget_player_controller_view, this);
        renderView = findViewById(R.id.player_render_view);
        brightnessVolumeView = findViewById(R.id.player_brightness_volume_view);
        playPauseView = findViewById(R.id.player_play_pause);
        currentTimeView = findViewById(R.id.player_current_time);
        totalTimeView = findViewById(R.id.player_total_time);
        seekBar = findViewById(R.id.player_seek_bar);
        seekBar.setMax(1000);
        gestureController = new GestureController(context);
        gestureController.setGestureListener(this);
        playPauseView.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) pause();
            else start();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) player.seekTo(player.getDuration() * bar.getProgress() / bar.getMax());
            }
        });
        renderView.setRenderCallback(new RenderView.RenderCallback() {
            @Override
            public void onSurfaceCreated(Surface surface, int width, int height) {
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceChanged(Surface surface, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(Surface surface) {
                if (player != null) player.setSurface(null);
            }
        });
    }

    public void setPlayer(PlayerEngine player) {
        if (this.player != null && this.player != player) this.player.release();
        this.player = player;
        Surface surface = renderView.getSurface();
        if (surface != null) player.setSurface(surface);
        player.setListener(new PlayerControl.Listener() {
            @Override
            public void onPrepared(PlayerControl mp) {
                renderView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                updateProgress();
            }

            @Override
            public void onCompletion(PlayerControl mp) {
                updatePlayState();
            }

            @Override
            public boolean onInfo(PlayerControl mp, int what, int extra) {
                return false;
            }

            @Override
            public boolean onError(PlayerControl mp, int frameworkErr, int implErr) {
                updatePlayState();
                return true;
            }

            @Override
            public void onStart(PlayerControl mp) {
                updatePlayState();
            }

            @Override
            public void onPause(PlayerControl mp) {
                updatePlayState();
            }

            @Override
            public void onBufferingUpdate(PlayerControl mp, int percent, int total) {
                seekBar.setSecondaryProgress(seekBar.getMax() * percent / total);
            }

            @Override
            public void onStop(PlayerControl mp) {
                updatePlayState();
            }
        });
    }

    public void start() {
        if (player == null) return;
        player.start();
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void release() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) player.release();
        player = null;
        renderView.releaseSurface();
    }

    private void updatePlayState() {
        boolean playing = player != null && player.isPlaying();
        playPauseView.setImageResource(playing ? R.drawable.player_xml_vector_pause_icon : R.drawable.player_xml_vector_play_icon);
    }

    private void updateProgress() {
        if (player == null || seekPosition >= 0) return;
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        currentTimeView.setText(TimeUtilsKt.formatTime(position));
        totalTimeView.setText(TimeUtilsKt.formatTime(duration));
        if (duration > 0) seekBar.setProgress((int) (seekBar.getMax() * position / duration));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureController.handleTouch(event, getWidth()) || super.onTouchEvent(event);
    }

    @Override
    public void onBrightnessGesture(boolean up) {
        brightnessVolumeView.adjustBrightness(up);
    }

    @Override
    public void onVolumeGesture(boolean up) {
        brightnessVolumeView.adjustVolume(up);
    }

    @Override
    public void onSeekGesture(int viewWidth, float distanceX) {
        if (player == null || viewWidth <= 0) return;
        long duration = player.getDuration();
        if (seekPosition < 0) seekPosition = player.getCurrentPosition();
        // a swipe across the whole width moves by the whole duration; finger to the right = forward
        seekPosition = Math.max(0, Math.min(duration, seekPosition - (long) (duration * distanceX / viewWidth)));
        currentTimeView.setText(TimeUtilsKt.formatTime(seekPosition));
    }

    @Override
    public void onGestureStart() {
    }

    @Override
    public void onGestureEnd() {
        brightnessVolumeView.hide();
        if (seekPosition >= 0 && player != null) player.seekTo(seekPosition);
        seekPosition = -1;
        updateProgress();
    }
}
