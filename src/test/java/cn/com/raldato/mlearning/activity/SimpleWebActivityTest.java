/*
 * Drives SimpleWebActivity's JavaScript bridge from the JVM the way its web pages would. Each test
 * opens the activity with one Intent extra naming a page or URL. It invokes bridge methods
 * reflectively on the "InAppBrowser" interface object, then reads the reply from the last script
 * the WebView evaluated. A BackendServer started once for the class serves files and records every
 * posted request, and its root is published as a system property before any activity is built.
 * Replies can arrive on other threads and land through the main looper, so helpers poll and idle
 * the looper until the expected callback script shows up.
 */
package cn.com.raldato.mlearning.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.PrefsHelper;
import cn.com.raldato.mlearning.util.crypto.Sm3Util;
import cn.com.raldato.mlearning.utils.SM4Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/** The web login page's bridge (InAppBrowser / nativeData), played as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebActivityTest {
    /**
     * One server for the whole class, so recorded posts pile up across tests; assertions compare
     * counts or take the newest matching post rather than expecting an empty log.
     */
    private static BackendServer server;
    private SimpleWebActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        // Set before any test opens an activity, so anything reading this property during activity
        // setup sees this run's server.
        System.setProperty("mlearning.server.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric's main looper is paused, so posted work such as toasts, dialog results and
     * callback scripts only runs when it is idled here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds of idle plus a 10 ms sleep, roughly five seconds, before failing with "no
     * answer in time". The supplier is read again for the assertion and the return, so once it
     * yields a value it must keep yielding one.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    /**
     * An empty extra name carries a page name such as login.html, while "url" carries a full URL.
     * setup() takes the activity through create, start and resume. Each call replaces activity and
     * webView, so later helpers always talk to the newest activity.
     */
    private void open(String extraName, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class).putExtra(extraName, value);
        activity = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        webView = activity.agentWeb.getWebCreator().getWebView();
    }

    private Object call(String method, Object... args) throws Exception {
        // Matching is by name and argument count only, not by parameter types.
        Object bridge = shadowOf(webView).getJavascriptInterface("InAppBrowser");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed because the bridge object's class may not be public, and Java refuses a
                // reflective call on a public method of a non-public class from another package.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** What pypxapptool.js post(command, data, cb) sends (fastjson reads the single quotes). */
    private void send(String command, String data, String cb) throws Exception {
        // The data goes in twice (data and value) and the callback name twice, so the bridge finds
        // them under either key. For example, send("login","{a:1}","cbX") posts
        // {command:'login',data:{a:1},value:{a:1},nativeToJSCallback:'cbX',pydx_callback_name:'cbX'}.
        // A null cb is concatenated as the text null.
        call("postMessageToNative", "{command:'" + command + "',data:" + data + ",value:" + data
                + ",nativeToJSCallback:'" + cb + "',pydx_callback_name:'" + cb + "'}");
    }

    /** post(..) and the answer: the JSON text of nativeSendDataToJS(cb,'json'). */
    private String post(String command, String data, String cb) throws Exception {
        send(command, data, cb);
        String prefix = "nativeSendDataToJS(" + cb + ",'";
        String js = jsCalled(prefix);
        // Drops the prefix and the closing "')". For example,
        // nativeSendDataToJS(cbOk,'{"code":200}') yields {"code":200}.
        return js.substring(prefix.length(), js.length() - 2);
    }

    private String jsCalled(String prefix) throws InterruptedException {
        return await(() -> {
            // Only the latest evaluated script is inspected, so a later script arriving before the
            // poll hides the awaited one; tests keep one outstanding call at a time.
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            return last != null && last.startsWith(prefix) ? last : null;
        });
    }

    static void canAuthenticate(boolean enrolled) {
        Object manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(enrolled);
    }

    /**
     * Consumes the started-activity queue until an intent for cls appears; intents for other
     * classes ahead of it are discarded, and null comes back when none match.
     */
    static Intent started(Activity activity, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    @Test
    public void loginChecksVersionThenAnswersWrongAndRightPassword() throws Exception {
        open("", "login.html");
        JSONObject wrong = JSON.parseObject(post("login", "{loginname:'test',pwd:'bad',rememberPassword:true}", "cbBad"));
        // The wrong password is tried first; the reply carries code 500 and the error text.
        assertEquals(500, (int) wrong.getInteger("code"));
        assertEquals("用户名或密码错误", wrong.getString("msg"));

        // Counted between the two logins, so the next assertion proves the successful login itself
        // posted a new version check, whatever earlier tests posted.
        int checks = server.getPosted("auth/gv").size();
        JSONObject ok = JSON.parseObject(post("login", "{loginname:'test',pwd:'Passw0rd',rememberPassword:true}", "cbOk"));
        assertEquals(200, (int) ok.getInteger("code"));
        assertTrue(server.getPosted("auth/gv").size() > checks);
        assertEquals("10001", UserManager.getInstance(activity).getUserInfo().getUserId());
        // rememberPassword:true is what makes both credentials land in the secure preferences.
        assertEquals("test", PrefsHelper.getSecureString(activity, "PYPX_LOGIN_USERNAME", ""));
        assertEquals("Passw0rd", PrefsHelper.getSecureString(activity, "PYPX_LOGIN_PSW", ""));
    }

    @Test
    public void inAppBrowserCarriesEachLoggedInUser() throws Exception {
        // This display name holds both quote kinds, to prove it survives escaping into the page's
        // single-quoted JS literal.
        server.addUser("u2", "Passw0rd2", "10002", "第'二\"用户");
        String[][] users = {{"test", "Passw0rd", "10001", "测试用户"}, {"u2", "Passw0rd2", "10002", "第'二\"用户"}};
        for (String[] u : users) {
            open("", "login.html");
            post("login", "{loginname:'" + u[0] + "',pwd:'" + u[1] + "'}", "cbLogin");
            String token = UserManager.getInstance(activity).getUserInfo().getToken();
            open("url", server.root() + "files/course.html");
            // The shadow WebView loads nothing, so the client's page-start hook is called by hand;
            // that is what evaluates the script setting window.nativeData.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, server.root() + "files/course.html", null);
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // the JSON text as the page's single-quoted literal reads it
            JSONObject nativeData = JSON.parseObject(js.substring(js.indexOf("JSON.parse('") + 12, js.indexOf("');window.nativeData")).replaceAll("\\\\(.)", "$1"));
            assertEquals(u[2], nativeData.getString("userid"));
            assertEquals(u[3], nativeData.getString("username"));
            assertEquals(u[2], SM4Utils.decryptEcb(ConstantUtils.getSM4Key(), nativeData.getString("sm4UserID"), "UTF-8"));
            post("http", "{version:1,url:'',params:{a:'1'}}", "cbHttp");
            // An http call made after this login must carry the token UserManager holds for this
            // same user.
            assertEquals(token, last("app/api").token);
        }
    }

    @Test
    public void httpPlainWrappedAndPostEncryptReachTheAppApi() throws Exception {
        open("", "login.html");
        // No version field, so the reply comes as a direct call like cbPlain("...") carrying a
        // JSON string, not through nativeSendDataToJS.
        send("http", "{url:'',requestid:'r1',params:{className:'CourseService'}}", "cbPlain");
        // substring(8) skips "cbPlain(" and the regex strips the final ")". The first parse
        // unquotes the string argument, and the second parses that text as the reply object.
        JSONObject reply = JSON.parseObject(JSON.parseObject(jsCalled("cbPlain(").substring(8).replaceAll("\\)$", ""), String.class));
        assertEquals("1", reply.getString("status"));
        assertEquals("r1", reply.getJSONObject("data").getString("requestid"));
        assertEquals("cbPlain", reply.getJSONObject("data").getString("pydx_callback_id"));
        assertEquals("CourseService", JSON.parseObject(last("app/api").body).getString("className"));

        // encryptType 'wrap' sends the params under the key named by encryptKey (para here),
        // encrypted with SM4 under the long encoded value.
        String wrapSm4 = "{version:1,url:'',encryptType:'wrap',encryptKey:'para',encryptAlgo:'sm4',params:{a:'1'}}";
        assertEquals(200, (int) JSON.parseObject(post("http", wrapSm4, "cbSm4")).getInteger("code"));
        String sm4 = JSON.parseObject(last("app/api").body).getString("para");
        assertEquals("{\"a\":\"1\"}", SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), sm4, "UTF-8"));

        // Only the algorithm changes; 3DES output decrypts with CryptoUtil's default key.
        post("http", wrapSm4.replace("sm4", "3des"), "cb3des");
        assertEquals("{\"a\":\"1\"}", CryptoUtil.decrypt(JSON.parseObject(last("app/api").body).getString("para")));

        // postEncrypt takes the URL, body and callback as direct arguments. The body reaches the
        // server as POSTString under the short encoded value, and the callback name arrives
        // double-quoted.
        call("postEncrypt", WebConstants.getAppServiceUrl(), "{\"b\":2}", "cbEnc");
        assertTrue(jsCalled("nativeSendDataToJS(\"cbEnc\",").contains("success"));
        String sent = JSON.parseObject(last("app/api").body).getString("POSTString");
        assertEquals("{\"b\":2}", CryptoUtil.decryptWithKey(sent, WebConstants.getShortEncodedValue()));
    }

    /**
     * An empty prefix returns every recorded post. This keeps those whose path contains pathEnd
     * and returns the newest; with no match, get(-1) throws.
     */
    private static BackendServer.Posted last(String pathEnd) {
        List<BackendServer.Posted> all = server.getPosted("");
        all.removeIf(p -> !p.path.contains(pathEnd));
        return all.get(all.size() - 1);
    }

    @Test
    public void preferencesAndEncryptString() throws Exception {
        open("", "login.html");
        assertEquals("{}", post("setPreferences", "{key:'PYPX_GESTURE_EXIST',value:'0'}", "cbSet"));
        assertEquals("0", PrefsHelper.getSecureString(activity, "PYPX_GESTURE_EXIST", ""));
        // The reply uses an unquoted key, so it is compared as text, not parsed as JSON.
        assertEquals("{data:\"0\"}", post("getPreferences", "{key:'PYPX_GESTURE_EXIST'}", "cbGet"));

        // Algorithm names are given in mixed case (SM4, sm3, 3des). SM3 is a hash, so it is
        // compared to Sm3Util.hash; the other two are decrypted back to abc.
        String sm4 = JSON.parseObject(post("encryptString", "{string:'abc',algorithm:'SM4'}", "cb1")).getString("result");
        assertEquals("abc", SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), sm4, "UTF-8"));
        String sm3 = JSON.parseObject(post("encryptString", "{string:'abc',algorithm:'sm3'}", "cb2")).getString("result");
        assertEquals(Sm3Util.hash("abc"), sm3);
        String des = JSON.parseObject(post("encryptString", "{string:'abc',algorithm:'3des'}", "cb3")).getString("result");
        assertEquals("abc", CryptoUtil.decrypt(des));
    }

    @Test
    public void toastInputDialogAndBiometricAnswerThePage() throws Exception {
        open("", "login.html");
        send("showToast", "{message:'已保存'}", null);
        // The toast is shown through the main looper, so it only exists after idling.
        idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        for (String typed : new String[]{"s3cret", "it's", "a\"b"}) { // quotes reach the page escaped, as typed
            send("showInputDialog", "{}", "cbIn");
            // The dialog's custom container holds the EditText as its first child.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The expected escaping, traced: a"b reaches the page as '{data:"a\\"b"}', which the
            // single-quoted literal reads as {data:"a\"b"}. it's is sent as '{data:"it\'s"}'.
            assertEquals("nativeSendDataToJS(cbIn,'{data:\"" + typed.replace("\"", "\\\\\"").replace("'", "\\'") + "\"}')", jsCalled("nativeSendDataToJS(cbIn,"));
        }

        // With authentication possible, the prompt's session is completed successfully and the
        // reply is success.
        canAuthenticate(true);
        send("biometricAuth", "{}", "cbBio");
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("nativeSendDataToJS(cbBio,'{\"msg\":\"success\"}')", jsCalled("nativeSendDataToJS(cbBio,"));
        // When biometrics cannot authenticate, fail comes back with no prompt to complete.
        canAuthenticate(false);
        send("biometricAuth", "{}", "cbNoBio");
        assertEquals("nativeSendDataToJS(cbNoBio,'{\"msg\":\"fail\"}')", jsCalled("nativeSendDataToJS(cbNoBio,"));
    }

    @Test
    public void encryptHelperIsInjectedIntoEachPage() {
        open("", "login.html");
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        for (String page : new String[]{"login/login.html", "login/gesture.html"}) {
            webView.loadUrl("file:///android_asset/" + page);
            // The helper appears only once progress reaches 100; the 10 step shows an intermediate
            // value does not block it. The injected script is then seen as the last loaded URL.
            chrome.onProgressChanged(webView, 10);
            chrome.onProgressChanged(webView, 100);
            assertTrue(page, shadowOf(webView).getLastLoadedUrl().contains("window.nativeData.encrypt"));
        }
    }

    @Test
    public void openUrlGoLoginGoHomeAndClose() throws Exception {
        open("", "login.html");
        send("openURL", "{url:'" + server.root() + "files/c.html'}", null);
        // openURL opens a nested SimpleWebActivity for a result, with request code 11016 and the
        // target in the "url" extra.
        org.robolectric.shadows.ShadowActivity.IntentForResult nested = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11016, nested.requestCode);
        assertEquals(SimpleWebActivity.class.getName(), nested.intent.getComponent().getClassName());
        assertEquals(server.root() + "files/c.html", nested.intent.getStringExtra("url"));

        send("goLogin", "{}", null);
        idle();
        // goLogin reloads the login asset in this same WebView instead of starting an activity.
        assertEquals("file:///android_asset/login/login.html", shadowOf(webView).getLastLoadedUrl());

        send("goHome", "{}", null);
        assertNotNull(started(activity, WebActivity.class));
        send("closeWebView", "{}", null);
        // closeWebView leaves status "1" in the result intent.
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void coursePageUserCallsAndExitResultForTheCaller() throws Exception {
        // The user is set before opening, so the course page's bridge reads these values.
        UserInfo user = UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        user.setUserId("10001");
        user.setUserName("测试用户");
        open("url", server.root() + "files/course.html");
        assertEquals("10001", call("getUserID"));
        assertEquals("测试用户", call("getUserName"));
        assertEquals("10001", CryptoUtil.decryptWithKey((String) call("getEncryptedUserID"), WebConstants.getShortEncodedValue()));
        View back = activity.findViewById(R.id.web_back);
        // Opened with a "url" extra, the back button is shown.
        assertEquals(View.VISIBLE, back.getVisibility());

        send("interceptUserAction", "{}", null);
        back.performClick();
        // While user actions are intercepted, back does not close; it hands {"action":"close"} to
        // the page's interceptUserAction as a JSON string.
        assertEquals("interceptUserAction(\"{\\\"action\\\":\\\"close\\\"}\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        // Saved data and location are only returned through the result intent when the page exits.
        call("saveDatas", "d1");
        call("saveLocation", "chapter3");
        Throwable[] thrown = new Throwable[1];
        // Exceptions cannot propagate out of another thread, so they are captured in thrown. The
        // idle() after join runs whatever the call posted to the main thread, which is what hides
        // the button.
        Thread bridgeThread = new Thread(() -> { // the WebView's bridge thread
            try {
                call("hideCloseBtn");
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        idle();
        assertNull(thrown[0]);
        assertEquals(View.GONE, back.getVisibility());
        // With the exit alert on, exit only shows a dialog; the activity finishes once its
        // positive button is clicked.
        call("showAlertWhenExit");
        call("exit");
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1", result.getStringExtra("status"));
        assertEquals(Arrays.asList("d1"), result.getStringArrayListExtra("datas"));
        assertEquals("chapter3", result.getStringExtra("location"));
    }

    @Test
    public void permissionPromptsForWebRtcAndNotifications() throws Exception {
        open("", "login.html");
        // The notification permission is requested as soon as the activity starts; denying it
        // under request code 1001 shows an alert.
        String[] notify = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, notify[0]);
        activity.onRequestPermissionsResult(1001, notify, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("通知权限被拒绝", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        StringBuilder answer = new StringBuilder();
        // Records what the WebView grant path does: "grant" plus the number of resources granted,
        // or "deny".
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(server.root()); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer.append("grant ").append(resources.length); }
            public void deny() { answer.append("deny"); }
        };
        // The chrome client first asks the user in a dialog; confirming it leads to the runtime
        // request for camera and microphone. Granting both under 1002 passes both resources to
        // grant().
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网页请求使用您的摄像头和麦克风", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        activity.onRequestPermissionsResult(1002, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("grant 2", answer.toString());
    }
}
