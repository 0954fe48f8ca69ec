package cn.com.raldato.mlearning.jsbridge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.http.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

/** The main page as a test plays it: WebActivity with its bridge, logged in against the backend stand-in. */
public abstract class BridgePage {
    static BackendServer server;
    WebActivity activity;
    JsBridge bridge;
    WebView webView;
    private final List<String> calls = new ArrayList<>();
    private String last;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        System.setProperty("mlearning.server.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openPage() throws Exception {
        // a device always has an ANDROID_ID (the push client reads it through Settings.System, which forwards it)
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d21e4b7a8");
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.login(JSON.parseObject("{\"loginname\":\"test\",\"pwd\":\"Passw0rd\",\"rememberPassword\":false}"), reply::set);
        await(reply::get);
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        webView = activity.agentWeb.getWebCreator().getWebView();
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("lornenoAndroidNativeBridge");
        shadowOf(Looper.getMainLooper()).idle();
        last = shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Runs main-looper tasks one by one (the OkHttp / download threads answer meanwhile) until the value is there. */
    <T> T await(Supplier<T> value) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                record();
            }
            record();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    private void record() {
        if (webView == null) return;
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js != null && !js.equals(last)) {
            calls.add(js);
        }
        last = js;
    }

    /** The next JS call of the page function fn: its first argument as JSON (the envelope {status,msg,data}). */
    JSONObject js(String fn) throws InterruptedException {
        String call = await(() -> {
            for (String c : calls) if (c.startsWith(fn + "(")) return c;
            return null;
        });
        calls.remove(call);
        String arg = call.substring(fn.length() + 1, call.length() - 1);
        if (arg.endsWith(",null")) arg = arg.substring(0, arg.length() - 5);
        return JSON.parseObject((String) JSON.parse(arg));
    }

    /** Whether the page function fn has been called, after letting pending work run for a short while. */
    boolean called(String fn) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 30; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                record();
            }
            Thread.sleep(10);
        }
        for (String c : calls) if (c.startsWith(fn + "(")) return true;
        return false;
    }
}
