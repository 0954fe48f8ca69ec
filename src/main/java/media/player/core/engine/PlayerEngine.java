/*
 * Wraps one MediaPlayer for one DataSpec. prepare installs the callbacks and starts asynchronous
 * preparation. Until the prepared callback sets the prepared flag, every getter returns 0 or
 * false. Before that point, start only records that playback is wanted, and seekTo moves the
 * DataSpec's start position. Both are applied inside the prepared callback. release clears the
 * flag again and reports onStop.
 */
package media.player.core.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import app.player.api.DataSpec;
import app.player.api.Log2;
import app.player.api.PlayerControl;

/**
 * Plays one DataSpec on the platform's MediaPlayer. start() before the media is prepared starts it
 * once prepared; the DataSpec's position is where playback begins. Events go to the listener.
 */
public final class PlayerEngine implements PlayerControl {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private Listener listener;
    private DataSpec dataSpec;
    /**
     * Set only in the prepared callback and cleared by release. While it is false the getters
     * return 0 and isPlaying returns false.
     */
    private boolean prepared;
    /**
     * Set by start before preparation and cleared by pause and release, so a pause before
     * preparation cancels the pending start.
     */
    private boolean startWhenPrepared;
    /**
     * Last value from the buffering callback; it stays 0 until the first update arrives.
     */
    private int bufferPercentage;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * All callbacks are registered before setDataSource. A failure to open is reported to the
     * listener as MEDIA_ERROR_UNKNOWN with extra 0, and prepared then stays false.
     */
    public void prepare(Context context, DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // The start position is applied once, here. For example, seekTo(5000) called before
            // preparation makes playback begin at 5 s.
            if (dataSpec.getPosition() > 0) mediaPlayer.seekTo((int) dataSpec.getPosition());
            if (listener != null) listener.onPrepared(this);
            // The pending start runs after onPrepared, so the listener sees onPrepared before
            // onStart.
            if (startWhenPrepared) start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletion(this);
        });
        // With no listener this returns false, meaning the info was not handled.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> listener != null && listener.onInfo(this, what, extra));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log2.logError("player error " + what + "/" + extra, null);
            // Returning false marks the error as unhandled, and MediaPlayer then also calls the
            // completion listener.
            return listener != null && listener.onError(this, what, extra);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercentage = percent;
            // The percentage is passed on as a value out of 100.
            if (listener != null) listener.onBufferingUpdate(this, percent, 100);
        });
        try {
            mediaPlayer.setDataSource(context, dataSpec.getUri(), dataSpec.getHeaders());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log2.logError("cannot open " + dataSpec.getUri(), e);
            if (listener != null) listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        if (listener != null) listener.onStart(this);
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) listener.onPause(this);
        }
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (prepared) {
            mediaPlayer.seekTo((int) pos);
        } else if (dataSpec != null) {
            dataSpec.setPosition(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void release() {
        // Clearing both flags first makes the getters return 0 and blocks a queued start from
        // running on the released player; onStop is sent even if playback never began.
        prepared = false;
        startWhenPrepared = false;
        mediaPlayer.release();
        if (listener != null) listener.onStop(this);
    }
}
