package cn.com.raldato.mlearning.jsbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.*;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.utils.SM4Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import standin.backend.BackendServer;

/** The main page's bridge (lornenoAndroidNativeBridge in WebActivity), called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Shared by all tests in the class: started in startServer and stopped in stopServer.
     */
    static BackendServer server;
    /**
     * Controller of the activity under test. A test that destroys it early rebuilds it, so close()
     * always has one to destroy.
     */
    ActivityController<WebActivity> controller;
    WebView webView;
    /**
     * The object registered as lornenoAndroidNativeBridge, so calls on it act as page calls.
     */
    JsBridge bridge;
    /**
     * Last script consumed by answer(). It is compared by reference to tell a new evaluation from
     * one already read.
     */
    private String seen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port. The root is set as a property before the first login, so the
        // app's requests reach this server.
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        System.setProperty("mlearning.server.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the first non-null value, idling the main looper and sleeping 10 ms between up to
     * 500 retries (about 5 s of real time). It checks once before idling, so a value already
     * present costs no wait. It fails if the value is still null at the end.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 500 && v == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            v = value.get();
        }
        assertNotNull("no answer in time", v);
        return v;
    }

    /** Logs the user in at the stand-in and starts WebActivity as the app does. */
    @Before
    public void open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a device answers android_id from the System table too (moved to Secure); Robolectric does not
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7d2b4a60");
        // the platform creates the manifest's providers at start; Robolectric only on first use
        Robolectric.buildContentProvider(com.blankj.utilcode.util.UtilsFileProvider.class).create();
        // The login reply arrives through a callback. Awaiting it makes sure the user and token
        // are stored before WebActivity starts.
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.login(JSON.parseObject("{\"loginname\":\"test\",\"pwd\":\"Passw0rd\",\"rememberPassword\":false}"), reply::set);
        await(reply::get);
        // setup() runs the activity through create, start and resume. The extra idle runs any work
        // those steps posted.
        controller = Robolectric.buildActivity(WebActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        webView = controller.get().agentWeb.getWebCreator().getWebView();
        // The cast assumes the object registered under that name is a JsBridge.
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("lornenoAndroidNativeBridge");
    }

    @After
    public void close() {
        // Destroying after each test lets the activity release what it registered before the next
        // test builds a new one.
        controller.destroy();
    }

    /** The JSON that native hands to the page function fn in a new call (new string object; waits for it). */
    JSONObject answer(String fn) throws InterruptedException {
        // Accepts a script only if it is a different object from the last one taken, is not null,
        // and begins with fn followed by "(", as in ExitInAppBrowser(...).
        String js = await(() -> {
            String s = shadowOf(webView).getLastEvaluatedJavascript();
            return s != seen && s != null && s.startsWith(fn + "(") ? s : null;
        });
        seen = js;
        // Strips "fn(" and the final ")" and wraps the rest in brackets to parse it as a JSON
        // array. Element 0, read as text, is then parsed as the answer. For tokenCb("{...}") the
        // array is ["{...}"], and element 0 is the inner JSON.
        return JSON.parseObject(JSON.parseArray("[" + js.substring(fn.length() + 1, js.length() - 1) + "]").getString(0));
    }

    /**
     * value is inserted raw as JSON while command and cb are quoted, so command and cb must not
     * contain quotes.
     */
    static String msg(String command, String value, String cb) {
        return "{\"command\":\"" + command + "\",\"value\":" + value + ",\"pydx_callback_name\":\"" + cb + "\"}";
    }

    /**
     * Invokes the first declared method with the given name and argument count, private ones
     * included. Inherited methods are not searched, and overloads with the same count cannot be
     * told apart.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Token of the logged-in user as UserManager holds it; the logout test expects null
     * afterwards.
     */
    String token() {
        return UserManager.getInstance(controller.get()).getUserInfo().getToken();
    }

    @Test
    public void callOpenAndInAppBrowserWithItsResult() throws Exception {
        WebActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Call opens the dialer with ACTION_DIAL and a tel: URI instead of placing the call.
        bridge.Call("95528");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95528", dial.getDataString());

        // Registers a browser for this exact URL so the package manager resolves the VIEW intent
        // that Open starts.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://bank-portal.example/n")), browser);
        bridge.Open("https://bank-portal.example/n");
        assertEquals("https://bank-portal.example/n", shadow.getNextStartedActivity().getDataString());

        // extra is a JSON string inside the JSON argument. It carries location p1, which the
        // in-app page later replaces with p3.
        bridge.OpenInAppBrowser("{\"url\":\"" + server.root() + "files/course.html\",\"extra\":\"{\\\"location\\\":\\\"p1\\\"}\"}");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(11016, started.requestCode);
        assertEquals(SimpleWebActivity.class.getName(), started.intent.getComponent().getClassName());
        // The in-app browser is built from the recorded intent. Its private agentWeb field is read
        // by reflection to reach its WebView and its InAppBrowser interface.
        SimpleWebActivity inApp = Robolectric.buildActivity(SimpleWebActivity.class, started.intent).setup().get();
        java.lang.reflect.Field web = SimpleWebActivity.class.getDeclaredField("agentWeb");
        web.setAccessible(true);
        WebView inAppView = ((com.lorneno.web.AgentWeb) web.get(inApp)).getWebCreator().getWebView();
        Object inAppBridge = shadowOf(inAppView).getJavascriptInterface("InAppBrowser");
        // saveDatas, saveLocation and exit are called as the in-app page would call them; exit
        // must finish the activity with a result.
        call(inAppBridge, "saveDatas", "{\"score\":90}");
        call(inAppBridge, "saveLocation", "p3");
        call(inAppBridge, "exit");
        assertTrue(inApp.isFinishing());
        // Feeding that result back makes WebActivity answer ExitInAppBrowser with status 1, the
        // last saved location and the saved data as an array.
        shadow.receiveResult(started.intent, shadowOf(inApp).getResultCode(), shadowOf(inApp).getResultIntent());
        JSONObject data = answer("ExitInAppBrowser").getJSONObject("data");
        assertEquals("1", data.getString("status"));
        assertEquals("p3", data.getString("location"));
        assertEquals(90, data.getJSONArray("datas").getJSONObject(0).getIntValue("score"));
    }

    @Test
    public void toastTokenInitDataAndSm4() throws Exception {
        bridge.Toast("{\"msg\":\"已保存\",\"time\":2}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        bridge.getToken("tokenCb");
        assertEquals(token(), answer("tokenCb").getJSONObject("data").getString("token"));

        // Clearing the app's sm4UserId first shows that initData reports the value given to
        // setSM4UserID.
        MLearning.getInstance().sm4UserId = "";
        bridge.setSM4UserID("sm4-from-page");
        JSONObject init = JSON.parseObject(bridge.initData()).getJSONObject("data");
        assertEquals("sm4-from-page", init.getString("sm4UserID"));
        assertEquals("10001", init.getString("userid"));
        assertEquals("android", init.getString("osname"));
        // The download path must be the activity's files directory.
        assertEquals(controller.get().getFilesDir().getPath(), init.getString("downloadFilePath"));

        // The ciphertext comes back as lowercase hex. The input is 11 UTF-8 bytes (two 3-byte
        // characters, a space and four letters), so at least one 16-byte block gives at least 32
        // hex digits.
        bridge.encryptString("秘密 text", "SM4", "encCb");
        String hex = answer("encCb").getJSONObject("data").getString("result");
        assertTrue(hex.matches("[0-9a-f]{32,}"));
        // Decryption goes through postMessageToNative, so the round trip also checks the message
        // path restores the text.
        bridge.postMessageToNative(msg("decryptString", "{\"string\":\"" + hex + "\",\"algorithm\":\"SM4\"}", "decCb"));
        assertEquals("秘密 text", answer("decCb").getJSONObject("data").getString("result"));
    }

    @Test
    public void exitAppRestartsAtSplash() {
        // Drops kills recorded by earlier tests, so wasKilled reflects only exitApp.
        ShadowProcess.clearKilledProcesses();
        bridge.exitApp("bye");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric's killProcess only records the kill
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void checkAppUpdateBroadcastAndCacheRemoval() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<String> got = new AtomicReference<>();
        // CallCheckAppUpdate is expected to send the local broadcast my-event; the receiver keeps
        // its message extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.set(i.getStringExtra("message"));
            }
        }, new IntentFilter("my-event"));
        bridge.CallCheckAppUpdate();
        assertEquals("data", await(got::get));

        // A one-byte file under cacheDir/WebView gives the removal something to delete. The idle
        // runs any main-thread work the removal posted before the directory is checked.
        File cached = new File(app.getCacheDir(), "WebView/Default/HTTP Cache/data_1");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        bridge.RemoveWebViewCache();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(app.getCacheDir(), "WebView").exists());
    }

    @Test
    public void httpRequestPlainAndSm4BodiesReachTheServer() throws Exception {
        String url = server.root() + "api/service-app/app/api";
        // A plain request with a page header. The answer carries requestid back and the server's
        // JSON reply under data.
        bridge.HttpRequest("{\"url\":\"" + url + "\",\"requestid\":\"r1\",\"params\":{\"className\":\"Plain\"},\"headers\":{\"X-Page\":\"1\"}}");
        JSONObject r1 = answer("HttpResponse").getJSONObject("data");
        assertEquals("r1", r1.getString("requestid"));
        assertEquals(200, r1.getJSONObject("data").getIntValue("code"));

        // With encryptRequest sm4, the params are sent encrypted in a param field of the posted
        // body.
        bridge.HttpRequest("{\"url\":\"" + url + "\",\"requestid\":\"r2\",\"params\":{\"className\":\"Secret\"},\"encryptRequest\":\"sm4\"}");
        assertEquals("r2", answer("HttpResponse").getJSONObject("data").getString("requestid"));
        List<BackendServer.Posted> posted = server.getPosted("app/api");
        // These two requests are the last two posts to app/api, in order, so the plain one is
        // second from last.
        BackendServer.Posted plain = posted.get(posted.size() - 2), sm4 = posted.get(posted.size() - 1);
        assertEquals("Plain", JSON.parseObject(plain.body).getString("className"));
        // The plain post must carry the logged-in user's token.
        assertEquals(token(), plain.token);
        String param = JSON.parseObject(sm4.body).getString("param");
        // Decrypting param in ECB mode with the app's key and UTF-8 gives back the original params
        // JSON.
        assertEquals("Secret", JSON.parseObject(SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), param, "UTF-8")).getString("className"));

        // A request without params must still be answered.
        bridge.HttpRequest("{\"url\":\"" + url + "\",\"requestid\":\"r6\"}"); // no params
        assertEquals("r6", answer("HttpResponse").getJSONObject("data").getString("requestid"));
    }

    @Test
    public void destroyedPageStopsWatchingTheNetwork() {
        // Destroying the activity must unregister its network receiver, matched here by class name
        // suffix.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver.getClass().getName().endsWith("NetworkChangeReceiver")));
        // Rebuilt so close() still has an activity to destroy.
        controller = Robolectric.buildActivity(WebActivity.class).setup(); // for close()
    }

    @Test
    public void httpRequestWithAnUnknownToken() throws Exception {
        // A token the server does not know gets code 401, which must reach the page, while the
        // request still carries that token.
        UserManager.getInstance(controller.get()).getUserInfo().setToken("unknown-token");
        bridge.HttpRequest("{\"url\":\"" + server.root() + "api/service-authorize/auth/verifyPWD\",\"requestid\":\"r3\",\"params\":{}}");
        JSONObject reply = answer("HttpResponse").getJSONObject("data").getJSONObject("data");
        assertEquals(401, reply.getIntValue("code"));
        List<BackendServer.Posted> posted = server.getPosted("verifyPWD");
        assertEquals("unknown-token", posted.get(posted.size() - 1).token);
    }

    @Test
    public void code402InTheInAppBrowserAsksToLogInAgain() throws Exception {
        // kick.json is served as a static file whose reply has code 402.
        File kick = new File(server.getFilesDir(), "files/kick.json");
        kick.getParentFile().mkdirs();
        Files.write(kick.toPath(), "{\"code\":\"402\",\"msg\":\"logged in elsewhere\"}".getBytes());
        Intent intent = new Intent(controller.get(), SimpleWebActivity.class).putExtra("url", server.root() + "files/course.html");
        // Each round stacks a SimpleWebActivity on top, pausing and stopping WebActivity as the
        // platform would. It then fires the request, expects the relogin dialog, confirms it and
        // unwinds the stack. Round two checks that the prompt appears again.
        for (int round = 1; round <= 2; round++) { // each in-app browser on top asks again
            controller.pause();
            ActivityController<SimpleWebActivity> top = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup();
            controller.stop();
            bridge.HttpRequest("{\"url\":\"" + server.root() + "files/kick.json\",\"requestid\":\"r4\",\"params\":{}}");
            assertEquals("402", answer("HttpResponse").getJSONObject("data").getJSONObject("data").getString("code"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("round " + round, dialog.isShowing());
            // The prompt text must match the app's relogin message exactly.
            assertEquals("您的账号在其他设备登录，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            dialog.findViewById(R.id.positive).performClick();
            // Confirming finishes the in-app browser on top.
            assertTrue(top.get().isFinishing());
            top.pause();
            // WebActivity returns to the front while the top activity stops and is destroyed, so
            // the next round starts from the same state.
            controller.restart().resume();
            top.stop().destroy();
        }
        // The main page itself stays open after both rounds.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void httpRequestErrorIsLoggedToTheAppApi() throws Exception {
        String url = server.root() + "api/no-such-service";
        // An unknown service path makes the request fail; the page gets status "0" with its
        // requestid.
        bridge.HttpRequest("{\"url\":\"" + url + "\",\"requestid\":\"r5\",\"params\":{}}");
        JSONObject reply = answer("HttpResponse");
        assertEquals("0", reply.getString("status"));
        assertEquals("r5", reply.getJSONObject("data").getString("requestid"));
        // The failure is reported to app/api as an errorLog call, found by the path in its body.
        // Its content starts with the URL followed by a space.
        BackendServer.Posted log = await(() -> server.getPosted("app/api").stream()
                .filter(p -> p.body.contains("no-such-service")).findFirst().orElse(null));
        JSONObject body = JSON.parseObject(log.body);
        assertEquals("errorLog", body.getString("method"));
        assertTrue(JSON.parseObject(body.getString("param")).getString("content").startsWith(url + " "));
    }

    @Test
    public void loginoutEndsTheSessionAtTheServer() throws Exception {
        // Taken before logout, because token() is null afterwards.
        String token = token();
        bridge.Loginout("0");
        // The logout must be posted to auth/loginout with the old token.
        await(() -> server.getPosted("auth/loginout").stream().filter(p -> token.equals(p.token)).findFirst().orElse(null));
        Intent login = await(() -> shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(SimpleWebActivity.class.getName(), login.getComponent().getClassName());
        // The login page name is read from the extra stored under the empty key.
        assertEquals("login.html", login.getStringExtra(""));
        assertTrue(controller.get().isFinishing());
        assertNull(token());
    }

    @Test
    public void storageSetThenGetKeepsValuesEncrypted() throws Exception {
        // StorageSet answers value "1" once the value is stored.
        bridge.StorageSet("{\"name\":\"lastCourse\",\"value\":\"C-42\"}");
        assertEquals("1", answer("StorageSet").getJSONObject("data").getString("value"));
        bridge.StorageGet("lastCourse");
        assertEquals("C-42", answer("StorageGet").getJSONObject("data").getString("value"));
        // The raw ml_local_storage preferences must not contain the plain value, so it is kept
        // encrypted.
        SharedPreferences store = controller.get().getSharedPreferences("ml_local_storage", Context.MODE_PRIVATE);
        assertFalse(store.getAll().toString().contains("C-42"));

        // An empty key still gets an answer, echoing the key with a null value.
        bridge.StorageGet("");
        JSONObject empty = answer("StorageGet").getJSONObject("data");
        assertEquals("", empty.getString("key"));
        assertNull(empty.get("value"));
    }

    @Test
    public void postMessageHttpGetWhitelistAndBackground() throws Exception {
        File page = new File(server.getFilesDir(), "files/notice.txt");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "notice-body".getBytes());
        // The http command with GET returns the file's raw text under data.data.
        bridge.postMessageToNative(msg("http", "{\"url\":\"" + server.root() + "files/notice.txt\",\"method\":\"GET\"}", "getCb"));
        assertEquals("notice-body", answer("getCb").getJSONObject("data").getString("data"));

        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = "https://learn.partner-campus.example/course/1";
        // Before the white list update, the partner URL is overridden rather than loaded. Once
        // partner-campus.example is listed, its subdomain loads in place, while other hosts are
        // still overridden.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
        bridge.postMessageToNative(msg("updateDomainWhiteList", "{\"domainWhiteList\":[\"partner-campus.example\"]}", "wl"));
        // Idling lets any main-thread work of the update run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.shouldOverrideUrlLoading(webView, request(url)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://bank-portal.example/")));

        // moveAppToBackground must move the task back, which Robolectric records.
        bridge.postMessageToNative(msg("moveAppToBackground", "{}", "bg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
    }

    /**
     * A main-frame GET with a gesture and no headers, enough for shouldOverrideUrlLoading to read
     * the URL.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }
}
