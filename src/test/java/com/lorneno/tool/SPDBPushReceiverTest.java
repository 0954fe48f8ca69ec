/*
 * Follows a pushed message from a PushServer on local ports to the notification SPDBPushReceiver
 * shows, then into WebActivity when the tap intent is delivered, and finally to the open receipt
 * the server records. setUp points AddressConfig at the server's connection and report ports and
 * resets push, so that the client connects there. pushedTap binds PushService, starts push, waits
 * for the device to register, pushes one message and returns the notification's tap intent. One
 * test delivers that intent to a page that is already open and the other uses it for a cold start;
 * both check the DeepLink JavaScript and the receipt.
 */
package com.lorneno.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.com.raldato.mlearning.activity.WebActivity;

import com.raldato.push.MixPushManager;
import com.raldato.push.PushClientTest;
import com.raldato.push.PushService;
import com.raldato.push.datahandle.AppInfo;
import com.raldato.push.socket.AddressConfig;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.push.PushServer;

/** The push tap: pushed message -> SPDBPushReceiver's notification -> WebActivity -> open receipt 1007. */
@RunWith(RobolectricTestRunner.class)
public class SPDBPushReceiverTest {
    private PushServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.System.putString(app.getContentResolver(), "android_id", "5e1f0c3a9d2b4e77");
        server = new PushServer("1001", "mlearning-push-secret");
        // Port 0 for both lets the system choose free ports, which longPort and shortPort then
        // report.
        server.start(0, 0);
        AddressConfig.pushHost = "127.0.0.1";
        AddressConfig.pushPort = server.longPort();
        AddressConfig.reportHost = "127.0.0.1";
        AddressConfig.reportPort = server.shortPort();
        // MLearning started push (its bind answered now) before the hosts pointed here: start it again from scratch
        shadowOf(Looper.getMainLooper()).idle();
        PushClientTest.resetPush();
    }

    @After
    public void tearDown() throws Exception {
        // Reset again so that the next test starts push from the same state.
        PushClientTest.resetPush();
        server.stop();
    }

    private static void await(BooleanSupplier condition) {
        // The deadline is 15 s. InterruptedException is rethrown unchecked so that await needs no
        // throws clause.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Set by pushedTap; the tests use it to find the receipt on the server.
     */
    private String msgId;

    /** A message pushed through the stand-in, shown as a notification: the intent its tap starts. */
    private Intent pushedTap() throws Exception {
        // The service is created directly and its binder is handed to the application shadow, so
        // the bind made when push starts connects to this instance.
        PushService service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(null));
        MixPushManager.startPushService(app, SPDBPushReceiver.class); // as MLearning starts it
        String token = AppInfo.getInstance().getDeviceToken(app);
        // Waits until the server holds a live connection and has also registered the device under
        // this token.
        await(() -> server.connections.containsKey(token) && server.devices.containsKey(token));

        msgId = server.push(token, "Notice", "New course", "https://example.org/course/7");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        Notification notification = shown.get(0);
        assertEquals("Notice", shadowOf(notification).getContentTitle().toString());
        assertEquals("New course", shadowOf(notification).getContentText().toString());
        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/course/7", tap.getDataString());
        // The data extra must include the pushed message's id.
        assertTrue(tap.getStringExtra("data").contains(msgId));
        return tap;
    }

    /** A main page opened with intent, its page loaded. */
    private static ActivityController<WebActivity> loadedPage(Intent intent) {
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // The page's WebView is reached through the activity's agentWeb field.
        WebView webView = page.get().agentWeb.getWebCreator().getWebView();
        // The WebView under Robolectric never finishes a load, so onPageFinished is called by hand
        // with the last loaded URL to mark the page loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return page;
    }

    /** The last JavaScript that the main page sent. */
    private static String lastJs(ActivityController<WebActivity> page) {
        // Runs posted work first so that any pending script is evaluated; the result is null when
        // no script was evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.get().agentWeb.getWebCreator().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void pushedMessageTapOpensWebActivityAndSendsReceipt() throws Exception {
        Intent tap = pushedTap();
        // the app is open on its main page (loaded), then the tap arrives (singleTask: onNewIntent)
        ActivityController<WebActivity> page = loadedPage(new Intent());
        // Delivers the tap to the running page through onNewIntent.
        page.newIntent(tap);
        String js = lastJs(page);
        assertNotNull(js);
        assertTrue(js, js.startsWith("DeepLink(") && js.contains("https://example.org/course/7"));
        // The receipt must reach the server for this message.
        await(() -> server.opened.contains(msgId));
    }

    @Test
    public void coldStartTapSendsReceiptAndTheLinkOnlyOnce() throws Exception {
        Intent tap = pushedTap();
        ActivityController<WebActivity> page = loadedPage(tap);
        String js = lastJs(page);
        assertTrue(js, js.startsWith("DeepLink(") && js.contains("https://example.org/course/7"));
        await(() -> server.opened.contains(msgId));
        // The first page is destroyed before the next one is opened.
        page.pause().stop().destroy();
        // a later main page in the same process, opened without a link (a new login)
        js = lastJs(loadedPage(new Intent()));
        // Null or any script other than DeepLink passes, because the cold start's link must not be
        // delivered a second time.
        assertTrue(js, js == null || !js.startsWith("DeepLink("));
    }
}
