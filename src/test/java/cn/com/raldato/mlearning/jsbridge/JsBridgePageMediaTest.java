package cn.com.raldato.mlearning.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.upnp.DeviceListDialog;

import com.alibaba.fastjson.JSONObject;
import com.obratec.share.library.ShareHandlerActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.upnp.StandInRenderer;

/** Issues 11 and 12 as the main page starts them: castToTVScreen and WXShare through WebActivity's bridge. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgePageMediaTest extends BridgePage {

    /**
     * Polls up to 100 rounds. Each round advances the main looper's clock by 100 ms so delayed
     * posted work runs, then sleeps 20 ms of real time so background threads can progress. The
     * final assert rechecks the condition, so a condition that turns true in the last round still
     * passes.
     */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    /** The page asks to cast url; the user picks the first renderer of the list. Returns the list dialog. */
    private DeviceListDialog castAndPick(String url) throws InterruptedException {
        // The JSON is built by concatenation, so url must not contain quotes or backslashes. The
        // page's callback name here is cb1.
        bridge.postMessageToNative("{\"command\":\"castToTVScreen\",\"value\":{\"videoURL\":\"" + url
                + "\",\"currentTime\":0},\"pydx_callback_name\":\"cb1\"}");
        // Idling runs the bridge work posted to the main thread, so the device dialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListDialog dialog = (DeviceListDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_device_list);
        // Renderers are listed asynchronously. The wait also requires exactly one item, matching
        // the single renderer set in upnp.renderers.
        until("renderer listed", () -> dialog.isShowing() && list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay views out by itself. Measuring and laying out at 600×600 makes
        // the RecyclerView create and attach its first row, so getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        // The row is cast to TextView, so this only works while the adapter's item view is a
        // TextView.
        TextView item = (TextView) list.getChildAt(0);
        assertEquals("Living room TV", item.getText().toString());
        // Clicking the row picks that renderer. The dialog is returned so a second cast can be
        // checked for reusing it.
        item.performClick();
        return dialog;
    }

    @Test
    public void castToTvScreenSendsUrlToChosenRendererWithOneCaster() throws Exception {
        // Port 0 lets the renderer take any free loopback port. Its location is published before
        // the first cast so the device list can find it.
        StandInRenderer renderer = new StandInRenderer("127.0.0.1", 0, "Living room TV", 600_000);
        renderer.start();
        System.setProperty("upnp.renderers", renderer.location());
        try {
            String first = server.root() + "files/lesson1.mp4";
            DeviceListDialog dialog = castAndPick(first);
            // Both the exact URL and the playing state must be reported before the test goes on.
            until("URL sent and playing", () -> first.equals(renderer.getUri()) && renderer.isPlaying());
            // A successful cast shows a popup whose tv_device_name holds the chosen renderer's
            // name.
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals("Living room TV", ((TextView) popup.getContentView().findViewById(R.id.tv_device_name)).getText().toString());

            String second = server.root() + "files/lesson2.mp4";
            // A second cast must reuse the same list dialog and the same popup rather than open
            // new ones.
            assertSame(dialog, castAndPick(second));
            until("second URL sent", () -> second.equals(renderer.getUri()) && renderer.isPlaying());
            assertSame(popup, shadowOf(activity.getApplication()).getLatestPopupWindow());
        } finally {
            // Runs in finally, so the renderer stops and the property is cleared even when an
            // assert fails, and later tests see no stale renderer.
            renderer.stop();
            System.clearProperty("upnp.renderers");
        }
    }

    @Test
    public void wxShareWithoutWeChatReachesPageAsFailure() throws Exception {
        // The bridge is expected to start ShareHandlerActivity for result with request code 20112.
        bridge.WXShare("{\"scene\":0,\"message\":{\"title\":\"t\",\"media\":{\"webpageUrl\":\"http://127.0.0.1/x\"}}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20112, started.requestCode);
        assertEquals(ShareHandlerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the handler is built from it. Here it is
        // expected to finish on its own with RESULT_OK.
        ShareHandlerActivity share = Robolectric.buildActivity(ShareHandlerActivity.class, started.intent).setup().get();
        until("share finished", share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // receiveResult hands the handler's code and data to the activity's onActivityResult,
        // which is what answers the page.
        shadowOf(activity).receiveResult(started.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // The page reads call status "0", with channel 1 and status 2 in data as the handler
        // reported them.
        JSONObject msg = js("WXShare");
        assertEquals("0", msg.getString("status"));
        assertEquals(1, msg.getJSONObject("data").getIntValue("channel"));
        assertEquals(2, msg.getJSONObject("data").getIntValue("status"));
    }
}
