/*
 * Drives WebActivity under Robolectric against a local backend server and checks what it reports
 * to the page through evaluated JavaScript: deep links, foreground and background switches, and
 * the bridge-driven video player with its picture-in-picture actions. The server root is published
 * as a system property before any activity exists. Each test gets a logged-in user and registered
 * media from user. It then calls start, directly or through play, to build the activity and fetch
 * its WebView and bridge, sends commands with command, and reads native's replies with answer.
 * Because close destroys controller, every test must call start.
 */
package cn.com.raldato.mlearning.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.jsbridge.JsBridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;
import xyz.doikki.videoplayer.player.VideoView;

/** WebActivity's own jobs: deep links, the foreground/background notice, and the page's video player. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Both URLs are registered with ShadowMediaPlayer in user, so the player can prepare them
     * without a network.
     */
    private static final String VIDEO = "https://bank-portal.example/media/lesson1.mp4";
    private static final String VIDEO2 = "https://bank-portal.example/media/lesson2.mp4";
    private ActivityController<WebActivity> controller;
    private WebView webView;
    private JsBridge bridge;
    /**
     * Shadow of the most recently created MediaPlayer, filled in by the create listener that user
     * installs.
     */
    private ShadowMediaPlayer player;
    /**
     * Script returned by the previous answer, so the next answer can demand a newer evaluation.
     */
    private String seen;

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the app reads the server's root URL from the
        // system property.
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        System.setProperty("mlearning.server.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void user() {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the device an ANDROID_ID through Settings.System before the activity starts.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7d2b4a60");
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setUserName("测试用户");
        user.setToken("0123456789abcdef0123456789abcdef");
        // Stores a logged-in user so the activity starts as it would after login.
        UserManager.getInstance(app).setUserInfo(user);
        for (String video : new String[]{VIDEO, VIDEO2}) {
            // Each video gets a 60,000 ms duration and no preparation delay, which is why idling
            // 61 seconds later runs a clip to completion.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video), null),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    @After
    public void close() {
        // Tears down the activity built by start; a test that never called start would leave
        // controller null here.
        controller.destroy();
    }

    private void start(Intent intent) {
        // setup runs the activity through create, start and resume, and idling then runs whatever
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        webView = controller.get().agentWeb.getWebCreator().getWebView();
        // The bridge object the page would call, fetched by the JavaScript interface name the
        // activity registers.
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("lornenoAndroidNativeBridge");
    }

    /** The JSON that native hands to the page function fn in its latest new call. */
    private JSONObject answer(String fn) {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The latest evaluated script must differ from the one the previous answer consumed and
        // must be a call of fn; otherwise the assertion shows the script.
        assertTrue(js, js != seen && js.startsWith(fn + "("));
        seen = js;
        // The call looks like fn("{...}"): stripping fn( and the closing parenthesis leaves a JSON
        // string literal. Wrapping it in brackets lets fastjson parse it as an array, and element
        // 0 is the unescaped JSON text, which is then parsed into the object; only the first
        // argument counts.
        return JSON.parseObject(JSON.parseArray("[" + js.substring(fn.length() + 1, js.length() - 1) + "]").getString(0));
    }

    private void command(String command, String value) {
        // The value is spliced in raw, so callers pass JSON text such as {} or an object literal.
        bridge.postMessageToNative("{\"command\":\"" + command + "\",\"value\":" + value + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkOnFirstLoadAndOnNewIntent() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mlearning://course/42")));
        // Robolectric loads no pages, so the test fires onPageFinished itself to trigger the first
        // deep-link delivery.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("mlearning://course/42", answer("DeepLink").getString("data"));
        // A second link arriving through onNewIntent must reach the page too, as a new DeepLink
        // call.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mlearning://course/43")));
        assertEquals("mlearning://course/43", answer("DeepLink").getString("data"));
    }

    @Test
    public void foregroundAndBackgroundNotice() {
        start(new Intent());
        assertEquals(1, answer("ForeAndBackMonitor").getJSONObject("data").getIntValue("status"));
        controller.pause().stop();
        // Stopping reports status 0 and also shows a toast.
        assertEquals(0, answer("ForeAndBackMonitor").getJSONObject("data").getIntValue("status"));
        assertEquals("切换至后台", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper's clock by 15 seconds is what the time field measures: the
        // resumed report gives time 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        controller.restart().resume();
        JSONObject back = answer("ForeAndBackMonitor").getJSONObject("data");
        assertEquals(1, back.getIntValue("status"));
        assertEquals(15, back.getIntValue("time"));
    }

    @Test
    public void openPlaysFromItsStartTimeAndTellsThePageOnceWhenDone() {
        VideoView video = play(12000);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(VideoView.STATE_PLAYING, video.getCurrentPlayState());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        long at = video.getCurrentPosition();
        // The open started from 12,000 ms, and a one-second window allows for playback advancing
        // before the position is read.
        assertTrue(String.valueOf(at), at >= 12000 && at < 13000);
        // Closing first and then opening the second URL from 0 checks that the completion report
        // names the current source.
        command("closeVideoPlayer", "{}");
        command("openVideoPlayer", "{\"videoURL\":\"" + VIDEO2 + "\",\"currentTime\":0,\"enterPIP\":false}");
        // 61 seconds exceeds the registered 60,000 ms duration, so the player completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        JSONObject done = answer("openVideoPlayer").getJSONObject("data");
        assertEquals("complete", done.getString("state"));
        assertEquals(VIDEO2, done.getString("src"));
    }

    @Test
    public void pauseHidesAndSeekResumesInPictureInPicture() {
        VideoView video = play(0);
        command("pauseVideoPlayer", "{}");
        assertEquals(VideoView.STATE_PAUSED, video.getCurrentPlayState());
        // Pausing hides the view as well as pausing playback.
        assertEquals(View.GONE, video.getVisibility());
        command("seekVideoPlayer", "{\"currentTime\":20000}");
        assertEquals(VideoView.STATE_PLAYING, video.getCurrentPlayState());
        assertEquals(View.VISIBLE, video.getVisibility());
        // The seek value is in milliseconds, the same unit as currentTime in openVideoPlayer.
        assertEquals(20000, video.getCurrentPosition());
        // The activity is in picture-in-picture after the seek even though the player was opened
        // with enterPIP false.
        assertTrue(controller.get().isInPictureInPictureMode());
    }

    @Test
    public void pictureInPictureActionsDriveThePlayerUntilClosed() throws Exception {
        VideoView video = play(0);
        // The mode change is invoked directly, and the page hears of it through an openVideoPlayer
        // call carrying the flag.
        controller.get().onPictureInPictureModeChanged(true, new Configuration());
        assertTrue(answer("openVideoPlayer").getJSONObject("data").getBoolean("isInPictureInPictureMode"));
        action(2).send(); // the "pause" action offered while playing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoView.STATE_PAUSED, video.getCurrentPlayState());
        action(1).send(); // then "play"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoView.STATE_PLAYING, video.getCurrentPlayState());
        controller.get().onPictureInPictureModeChanged(false, new Configuration());
        assertFalse(answer("openVideoPlayer").getJSONObject("data").getBoolean("isInPictureInPictureMode"));

        command("closeVideoPlayer", "{}");
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(VideoView.STATE_IDLE, video.getCurrentPlayState());
        // Closing releases the MediaPlayer, as its END state shows, and resets the view to idle.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    private VideoView play(int currentTime) {
        start(new Intent());
        // currentTime sets the start position in milliseconds.
        command("openVideoPlayer", "{\"videoURL\":\"" + VIDEO + "\",\"currentTime\":" + currentTime + ",\"enterPIP\":false}");
        return controller.get().videoView;
    }

    /** The picture-in-picture action WebActivity put up with this request code. */
    private PendingIntent action(int requestCode) {
        Context app = RuntimeEnvironment.getApplication();
        // FLAG_NO_CREATE makes getBroadcast return only an already existing matching
        // PendingIntent, so null means WebActivity never put up that action.
        PendingIntent action = PendingIntent.getBroadcast(app, requestCode, new Intent("media_control").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(action);
        return action;
    }
}
