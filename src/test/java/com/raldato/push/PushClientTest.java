/*
 * Runs the push client against a local PushServer whose long-connection and short-request ports
 * are read back after start(0, 0). setUp points AddressConfig at those ports and registers a
 * RecordingReceiver for the app's push broadcast action. startPush binds PushService and waits
 * until the server holds the device's connection and registration and the receiver has seen the
 * token. Tests compare the server's recorded frames (counted by command prefix), its maps, and the
 * receiver's events. Push keeps its state in static singletons, so resetPush clears them and stops
 * their executors and socket before and after each test.
 */
package com.raldato.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.raldato.push.datahandle.AppInfo;
import com.raldato.push.datahandle.HeartbeatManager;
import com.raldato.push.datahandle.MessageHandler;
import com.raldato.push.datahandle.PushBroadcastReceiver;
import com.raldato.push.datahandle.PushDataHandler;
import com.raldato.push.socket.AddressConfig;
import com.raldato.push.socket.ConnectionManager;
import com.raldato.push.socket.ShortSocketClient;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.CrashHandler;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.PushPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.push.PushServer;

/** The push client against the push server stand-in: long connection, push, short requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare Application: MLearning would start push before the stand-in is up
public class PushClientTest {

    /** The app's receiver (SPDBPushReceiver) in small: records what the push client broadcasts. */
    public static class RecordingReceiver extends MixPushMessageReceiver {
        /**
         * Static and thread-safe, because the test thread reads events while the main thread adds
         * them. Each entry starts with a number tied to its callback; for example, the action 8
         * broadcast in pushBroadcastsGoOnlyToThisApp lands as "8 DT-9".
         */
        static final List<String> events = new CopyOnWriteArrayList<>();
        @Override public void onNotificationOpened(Context c, String msg) { events.add("2 " + msg); }
        @Override public void onNotificationClicked(Context c, String msg, int type) { events.add("6 " + msg); }
        @Override public void onRegisterResult(Context c, String dt, int model) { events.add("8 " + dt); }
    }

    private PushServer server;
    private Application app;
    /**
     * Kept so reconnectsWhenTheNetworkComesBack can reach the ConnectivityManager the receiver
     * consults.
     */
    private PushService service;

    @Before
    public void setUp() throws Exception {
        resetPush(); // other test classes in this sandbox may have started push already
        app = RuntimeEnvironment.getApplication();
        // the device's id, read through Settings.System (which a device forwards to Secure)
        android.provider.Settings.System.putString(app.getContentResolver(), "android_id", "5e1f0c3a9d2b4e77");
        // App id and secret the server checks; nonNumericAppIdFailsTheRequestWithoutThrowing
        // reuses this secret with a different id.
        server = new PushServer("1001", "mlearning-push-secret");
        server.start(0, 0);
        // Static addresses, read when push connects, so they must be set before startPush.
        AddressConfig.pushHost = "127.0.0.1";
        AddressConfig.pushPort = server.longPort();
        AddressConfig.reportHost = "127.0.0.1";
        AddressConfig.reportPort = server.shortPort();
        // Cleared here because the list is static and outlives each test.
        RecordingReceiver.events.clear();
        app.registerReceiver(new RecordingReceiver(), new IntentFilter(app.getPackageName() + ".push.msg.receiver.action"));
    }

    @After
    public void tearDown() throws Exception {
        resetPush();
        server.stop();
    }

    /** Ends the long connection and the short requests that an earlier test (or test class) started; push starts anew. */
    public static void resetPush() throws Exception {
        // The instance is unhooked before its executor stops, so later getInstance calls build a
        // fresh manager.
        ConnectionManager old = ConnectionManager.instance;
        ConnectionManager.instance = null;
        // shutdownNow interrupts running tasks as well as dropping queued ones.
        if (old != null) old.executor.shutdownNow();
        Socket s = ConnectionManager.socket;
        ConnectionManager.socket = null;
        // Closing the socket also releases a reader blocked on it.
        if (s != null) s.close();
        // a short request left from an earlier test would run with that test's torn-down context
        ShortSocketClient shortClient = ShortSocketClient.instance;
        ShortSocketClient.instance = null;
        if (shortClient != null) shortClient.executor.shutdownNow();
        PushDataHandler.instance = null; // its getInstance wires the new short client
        // Reset along with the other statics so each test starts push from scratch.
        PushInitializer.lastInitTime = 0;
        PushInitializer.serviceMessenger = null;
        AppInfo.instance = null;
        HeartbeatManager.instance = null;
        PushBroadcastReceiver.instance = null;
        MessageHandler.instance = null;
        CommonUtil.cachedToken = "";
    }

    /** The way the app starts push (MLearning): the service bound, auth answered, token registered. */
    private String startPush() {
        // The service is created directly, and bindService is made to return its binder through
        // the shadow application.
        service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(null));
        MixPushManager.startPushService(app, null);
        String token = AppInfo.getInstance().getDeviceToken(app);
        // All three must hold: a long connection under the token, a registered device, and the
        // register-result broadcast.
        await(() -> server.connections.containsKey(token) && server.devices.containsKey(token)
                && RecordingReceiver.events.contains("8 " + token));
        return token;
    }

    private static void await(BooleanSupplier condition) {
        // 15-second deadline per wait; past it the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private long count(String prefix) {
        // Each received frame is stored as a string that starts with its command number.
        return server.received.stream().filter(f -> f.startsWith(prefix)).count();
    }

    @Test
    public void authThenHeartbeatOnTheAlarm() {
        String token = startPush();
        // The registered source value, 7, is the same one the other tests pass as the token
        // source.
        assertEquals(7, server.devices.get(token).get("deviceTokenSrc").getAsInt());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull(first);
        long before = System.currentTimeMillis();
        // Firing the first alarm must send exactly one 2003 frame.
        alarms.fireAlarm(first);
        await(() -> count("2003") == 1);
        // rescheduled one idleTime (60 s from the 2002 reply) later
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // before is taken before the alarm fires, so the window stays valid however long the round
        // trip takes.
        assertTrue(next.triggerAtTime >= before + 60000 && next.triggerAtTime < before + 70000);
    }

    @Test
    public void pushedMessageIsBroadcastAckedAndItsOpenReported() throws Exception {
        startPush();
        // Binding happens after auth, unlike bindBeforePushStartedIsRefused.
        MixPushManager.bindClientId(app, "user-1");
        await(() -> "user-1".equals(server.users.get(AppInfo.getInstance().getDeviceToken(app))));

        String msgId = server.push("user-1", "Notice", "New course", "https://example.org/course/7");
        assertNotNull(msgId);
        await(() -> server.acked.contains(msgId));
        await(() -> RecordingReceiver.events.stream().anyMatch(e -> e.startsWith("2 ") && e.contains(msgId)));
        // substring(2) strips the "2 " prefix, leaving the broadcast message.
        String msg = RecordingReceiver.events.stream().filter(e -> e.startsWith("2 ")).findFirst().get().substring(2);
        assertTrue(msg.contains("https://example.org/course/7"));

        // the tap: SPDBPushReceiver.handleClickIntent hands the message ("data" extra) to recordOpenPush
        MixPushManager.recordOpenPush(app, msg);
        await(() -> server.opened.contains(msgId));
    }

    @Test
    public void bindBeforePushStartedIsRefused() throws Exception {
        // No startPush here, so there is no long connection.
        MixPushManager.bindClientId(app, "user-2");
        // the short requests run in order: this returns after the 1003 and its reply
        ShortSocketClient.getInstance().executor.submit(() -> { }).get();
        // The request is still sent once, but the server binds nobody and no clientId is saved, so
        // the default "x" comes back.
        assertEquals(1, count("1003"));
        assertTrue(server.users.isEmpty());
        assertEquals("x", PushPreferences.getInstance().getDefault(app, "clientId", "x"));
    }

    @Test
    public void changedTokenIsRebound() {
        // The old token is stored for source 7 and known to the server; after startPush it must be
        // removed and replaced by the forced new token.
        PushPreferences.saveRomDeviceToken(app, "OLD-TOKEN", 7);
        server.devices.put("OLD-TOKEN", new JsonObject());
        AppInfo.getInstance().deviceToken = "NEW-TOKEN";
        startPush();
        await(() -> !server.devices.containsKey("OLD-TOKEN"));
        assertEquals("NEW-TOKEN", PushPreferences.getRomDeviceToken(app, 7));
    }

    @Test
    public void droppedConnectionReconnects() {
        String token = startPush();
        server.dropConnections();
        // A second 2001 frame shows the client sent it again after the drop.
        await(() -> count("2001") >= 2 && server.connections.containsKey(token));
    }

    @Test
    public void reconnectsWhenTheNetworkComesBack() {
        String token = startPush();
        // the receiver asks the service's context
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        server.dropConnections();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change); // the first change after start is ignored
        app.sendBroadcast(change);
        // While offline, the client marks itself disconnected and sends no new 2001.
        await(() -> !ConnectionManager.getInstance().connected);
        assertFalse(server.connections.containsKey(token));
        assertEquals(1, count("2001"));

        // Restores the original network, or builds a connected Wi-Fi one if there was none.
        shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        await(() -> count("2001") >= 2 && server.connections.containsKey(token));
    }

    @Test
    public void pushBroadcastsGoOnlyToThisApp() {
        // Enabled first, so the broadcasts are actually sent.
        PushMessageUtil.setEnabled(true);
        PushMessageUtil.sendActionBroadcast(app, 8, 7, "DT-9");
        PushMessageUtil.sendToSdkReceiver(app, "note");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingReceiver.events.contains("8 DT-9"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly these two broadcasts, each limited to this app's package.
        assertEquals(2, sent.size());
        for (Intent i : sent) assertEquals(app.getPackageName(), i.getPackage());
    }

    @Test
    public void nonNumericAppIdFailsTheRequestWithoutThrowing() {
        AppInfo.getInstance().appId = "push-app";
        AppInfo.getInstance().appSecret = "mlearning-push-secret";
        MixPushManager.registerDt(app, "DT-1", 7);
        MixPushManager.bindClientId(app, "user-3");
    }

    @Test
    public void headerOnlyReplyIsNoReadFailure() {
        PushMessageUtil.setEnabled(true);
        // Built without connecting; the overridden socket feeds readResponse fixed bytes.
        ShortSocketClient client = new ShortSocketClient();
        client.listener = PushDataHandler.getInstance();
        client.socket = new Socket() {
            @Override public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[] {0, 4, 0x03, (byte) 0xF0}); // length 4, command 1008
            }
        };
        client.readResponse(app, 7);
        // An empty broadcast list shows no read-failure broadcast was sent.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty()); // no "短连接读取失败"
    }

    @Test
    public void crashHandlerHandsOnToTheEarlierHandler() {
        // The previous handler is restored in finally, so later tests are unaffected.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            CrashHandler.getInstance().register(app);
            CrashHandler.getInstance().register(app); // PushService created a second time
            Throwable boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            // After two registrations, exactly one hand-off reaches the earlier handler.
            assertEquals(List.of(boom), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
