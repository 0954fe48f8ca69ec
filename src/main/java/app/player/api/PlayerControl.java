package app.player.api;

/**
 * Callback and control surface for one player; every Listener method receives the PlayerControl
 * that raised it as mp.
 */
public interface PlayerControl {

    public static interface Listener {

        void onPrepared(PlayerControl mp);

        void onCompletion(PlayerControl mp);

        /**
         * The boolean results of onInfo and onError are returned to whichever caller dispatches
         * the event.
         */
        boolean onInfo(PlayerControl mp, int what, int extra);

        boolean onError(PlayerControl mp, int framework_err, int impl_err);

        void onStart(PlayerControl mp);

        void onPause(PlayerControl mp);

        /**
         * Reports both a percent and a total, not the percent alone.
         */
        void onBufferingUpdate(PlayerControl mp, int percent, int total);

        void onStop(PlayerControl mp);
    }

    /**
     * Start playing.
     */
    void start();

    /**
     * Pause playing.
     */
    void pause();

    /**
     * Get the duration of the current video.
     */
    long getDuration();

    /**
     * Get the playing position within the current video.
     */
    long getCurrentPosition();

    /**
     * Seek to the specified time position.
     *
     * @param pos the desired position
     */
    void seekTo(long pos);

    /**
     * Check whether the currently playing video is playing.
     */
    boolean isPlaying();

    /**
     * Get the percentage of the current video that's been buffered.
     */
    int getBufferPercentage();

    /**
     * Check if the player supports the pause operation.
     */
    boolean canPause();

    /**
     * Get the audio session ID.
     */
    int getAudioSessionId();

}
