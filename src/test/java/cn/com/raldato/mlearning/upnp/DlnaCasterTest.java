/*
 * Exercises DlnaCaster end to end against a StandInRenderer on the loopback address. setUp starts
 * the renderer, puts its location in the upnp.renderers system property, and gives the activity a
 * FrameLayout with id container as its content view. The first test picks the listed device in
 * DeviceListDialog, waits for playback of the URL, then drives the control popup through the
 * resume seek, position polling, pause, seek and volume, checking the renderer's state after each
 * step. The second test stops the renderer first and checks that the dialog stays open with an
 * empty list. Renderer answers arrive on other threads, so await alternates between advancing the
 * main looper and sleeping.
 */
package cn.com.raldato.mlearning.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.com.raldato.mlearning.R;
import standin.upnp.StandInRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaCasterTest {
    private static final String URL = "http://127.0.0.1/course/lesson1.mp4";
    private StandInRenderer renderer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The 600_000 ms duration is what the popup
        // later shows as the 10:00 total.
        renderer = new StandInRenderer("127.0.0.1", 0, "Living room TV", 600_000);
        renderer.start();
        System.setProperty("upnp.renderers", renderer.location());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        renderer.stop();
        // Cleared so that the location does not reach later tests.
        System.clearProperty("upnp.renderers");
    }

    /** Waits for the renderer's answers while the main looper's clock runs. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5 s of wall time. Each round also advances the looper's clock by 100 ms,
        // so timed UI work, such as the 900 ms polling and the 1 s delayed seek, moves ahead while
        // the 20 ms sleep lets network threads answer.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Measures and lays out the RecyclerView at 600 by 600 by hand so that its item views are
     * bound and getChildAt(0) returns a row.
     */
    private static RecyclerView deviceList(DeviceListDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.rv_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list;
    }

    @Test
    public void castsToChosenRendererAndControlsIt() throws Exception {
        DlnaCaster caster = new DlnaCaster();
        caster.setVideoURL(URL);
        caster.openDeviceList(activity, 90L);

        DeviceListDialog dialog = (DeviceListDialog) ShadowDialog.getLatestDialog();
        // The list view is checked for null before its adapter is read. Exactly one renderer is
        // expected.
        await("renderer listed", () -> dialog.findViewById(R.id.rv_device_list) != null
                && ((RecyclerView) dialog.findViewById(R.id.rv_device_list)).getAdapter().getItemCount() == 1);
        TextView item = (TextView) deviceList(dialog).getChildAt(0);
        assertEquals("Living room TV", item.getText().toString());
        // Once a device is listed, the search indicator is hidden; the test with no renderer
        // expects it to stay visible.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.device_list_search).getVisibility());

        // Choosing the item must send the URL, start playback, close the dialog and open the
        // control popup.
        item.performClick();
        await("URL sent and playing", renderer::isPlaying);
        assertEquals(URL, renderer.getUri());
        assertFalse(dialog.isShowing());

        // The control popup is the latest PopupWindow that the application shadow recorded.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        TextView current = content.findViewById(R.id.tv_current_time);
        TextView total = content.findViewById(R.id.tv_total_time);
        assertEquals("Living room TV", ((TextView) content.findViewById(R.id.tv_device_name)).getText().toString());
        // the resume seek (90 s) runs 1 s after the popup opens; the popup polls every 900 ms
        await("seek to resume point", () -> renderer.getPosition() >= 90_000);
        // A 90 s resume point reads 01:30, so any label from 01:30 to 01:39 passes, which allows
        // for the playing time since the seek.
        await("position polled", () -> current.getText().toString().startsWith("01:3"));
        assertEquals("10:00", total.getText().toString());

        // pause, seek to the middle, volume up
        content.findViewById(R.id.iv_play_pause).performClick();
        await("paused", () -> !renderer.isPlaying());
        SeekBar seekBar = content.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // The start, change and stop calls replay a user drag in the order the listener receives
        // them. Progress 500 is expected to reach the renderer as 300,000 ms, half of the 600,000
        // ms duration.
        listener.onProgressChanged(seekBar, 500, true);
        listener.onStopTrackingTouch(seekBar);
        await("seek reached renderer", () -> renderer.getPosition() == 300_000);
        content.findViewById(R.id.btn_add_volume).performClick();
        // One press up gives 60 and two presses down give 40, so each press moves the volume by 10
        // from a starting value of 50.
        await("volume up", () -> renderer.getVolume() == 60);
        content.findViewById(R.id.btn_less_volume).performClick();
        content.findViewById(R.id.btn_less_volume).performClick();
        await("volume down", () -> renderer.getVolume() == 40);
    }

    @Test
    public void noRendererFoundLeavesListEmpty() throws Exception {
        // Stopped before the caster opens its list, so the location in the property gets no
        // answer.
        renderer.stop(); // the named renderer no longer answers
        DlnaCaster caster = new DlnaCaster();
        caster.setVideoURL(URL);
        caster.openDeviceList(activity, 0L);

        DeviceListDialog dialog = (DeviceListDialog) ShadowDialog.getLatestDialog();
        // A fixed wait is used instead of await, because nothing is supposed to appear; idle then
        // runs whatever the search posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.rv_device_list)).getAdapter().getItemCount());
        // With no device found, the search indicator stays visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.device_list_search).getVisibility());
    }
}
