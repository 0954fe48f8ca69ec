/*
 * Tests TransportPlayerActivity on Robolectric's ShadowMediaPlayer. setUp registers a 60 s media
 * entry for a temporary file path, keeps the shadow of the most recently created player, and
 * launches the activity with that path in the video_path extra. One test checks that playback
 * starts, the time labels, pausing and the release on destroy. The other test swipes on the
 * controller view and checks that the right side changes the music stream volume and the left side
 * changes the window brightness.
 */
package com.calravex.clingupnp.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calravex.clingupnp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransportPlayerActivityTest {
    private ShadowMediaPlayer shadowPlayer;
    private ActivityController<TransportPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty temporary file; the shadow player plays from the media info registered for its
        // path.
        File video = File.createTempFile("lesson", ".mp4");
        video.deleteOnExit();
        String path = video.getAbsolutePath();
        // Gives this data source a 60,000 ms duration, which the total label later shows as 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path), null),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Runs for each MediaPlayer created, so shadowPlayer ends up pointing at the activity's
        // latest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadowPlayer = shadow);
        controller = Robolectric.buildActivity(TransportPlayerActivity.class,
                new Intent(context, TransportPlayerActivity.class).putExtra("video_path", path)).setup();
        // Runs posted work so that preparing and starting the player finish before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsThePathAndReleasesThePlayerOnClose() {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());
        // Advances looper time by 2.6 s. The label shows whole seconds, so 2,600 ms of playback
        // reads 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        TextView current = controller.get().findViewById(com.calravex.player.R.id.player_current_time);
        assertEquals("00:02", current.getText().toString());
        assertEquals("01:00", ((TextView) controller.get().findViewById(com.calravex.player.R.id.player_total_time)).getText().toString());

        controller.get().findViewById(com.calravex.player.R.id.player_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer.getState());

        // Walks the activity through pause, stop and destroy; the END state shows that the player
        // was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowPlayer.getState());
    }

    /**
     * Sends a vertical drag as one down event, five evenly spaced moves 20 ms apart, and one up
     * event. For a drag from 100 below the middle to 100 above it, each move rises 40 pixels.
     */
    private static void swipe(View view, float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void swipesChangeVolumeOnTheRightAndBrightnessOnTheLeft() {
        TransportPlayerActivity activity = controller.get();
        View view = activity.findViewById(R.id.player_controller_view);
        // The width and height come from the layout that setup performed.
        int width = view.getWidth();
        float middle = view.getHeight() / 2f;
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 and brightness 128 are known starting values, so both directions of each swipe
        // can be checked against them.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

        swipe(view, width * 0.9f, middle + 100, middle - 100); // right edge, up
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
        // The first swipe went up 200 pixels and this one goes down 250, so the volume is expected
        // to end below the starting 7.
        swipe(view, width * 0.9f, middle - 100, middle + 150); // right edge, down
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 7);

        swipe(view, width * 0.1f, middle + 100, middle - 100); // left edge, up: brighter than the system's 128
        // Window brightness is in the 0 to 1 range, so the system value 128 is compared as
        // 128/255.
        float brighter = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brighter), brighter > 128 / 255f);
        swipe(view, width * 0.1f, middle - 100, middle + 100); // left edge, down
        assertTrue(activity.getWindow().getAttributes().screenBrightness < brighter);
    }
}
