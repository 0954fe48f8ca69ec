/*
 * Runs the app's own HTTP helpers, HttpUtils, OkGoRequests and CrashHandler, against one
 * BackendServer started for the whole class on a free port. Its root URL is put in the
 * mlearning.server.root system property before any test runs. Answers come back through callbacks
 * on the main looper, so each test stores its answer in an AtomicReference and await idles the
 * looper until a value appears. The cases cover the version check, a crash log upload, right and
 * wrong logins, an upload refused with 401, an OK answer without data, and a transport failure.
 */
package cn.com.raldato.mlearning.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.http.HttpCallbackAdapter;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.http.OkGoRequests;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;

import standin.backend.BackendServer;

/** The core's jobs against the backend stand-in, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class CoreBackendTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port, and the temporary directory backs the server's files.
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        System.setProperty("mlearning.server.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s plus looper work. A null value means no
     * answer yet, so each supplier must return null until its answer is in. The final non-null
     * assertion turns a timeout into a readable failure.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    @Test
    public void versionCheckGivesTheUpdateDecision() throws Exception {
        // With these two versions set, the decision expected below is an app update without a web
        // asset update.
        server.setVersions("4.0.4", "3.0.0");
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.checkVersion((json, msg) -> reply.set(json));
        JSONObject decision = JSON.parseObject(await(reply::get));
        assertTrue(decision.getBoolean("appNeedUpdate"));
        assertFalse(decision.getBoolean("jsNeedUpdate"));
        // Both download URLs are built from the server root.
        assertEquals(server.root() + "files/pydx.apk", decision.getString("appUrl"));
        assertEquals(server.root() + "files/assets.zip", decision.getString("webUrl"));
    }

    @Test
    public void pendingCrashLogReachesTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(context);
        // writeCrashLog returns the written file, so the test can later check that the upload
        // removed it.
        File log = handler.writeCrashLog(Thread.currentThread(), new IllegalStateException("boom-42"));
        handler.uploadPendingCrashLogs();
        // Yields null until the server has recorded a POST on app/api, then the first such
        // request.
        BackendServer.Posted posted = await(() -> server.getPosted("app/api").isEmpty() ? null : server.getPosted("app/api").get(0));
        JSONObject body = JSON.parseObject(posted.body);
        assertEquals("errorLog", body.getString("method"));
        // param is a JSON string nested inside the body, so it is parsed a second time; its
        // content must carry the exception message.
        assertTrue(JSON.parseObject(body.getString("param")).getString("content").contains("boom-42"));
        // The local log file must be gone once its upload reached the server.
        assertFalse(log.exists());
    }

    @Test
    public void webLoginRightAndWrongPassword() throws Exception {
        JSONObject wrong = JSON.parseObject("{\"loginname\":\"test\",\"pwd\":\"nope\",\"rememberPassword\":false}");
        AtomicReference<String> wrongReply = new AtomicReference<>();
        HttpUtils.login(wrong, wrongReply::set);
        // A wrong password comes back as code 500 inside the JSON body, not as an HTTP failure.
        assertEquals(500, (int) JSON.parseObject(await(wrongReply::get)).getInteger("code"));

        JSONObject right = JSON.parseObject("{\"loginname\":\"test\",\"pwd\":\"Passw0rd\",\"rememberPassword\":true}");
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.login(right, reply::set);
        assertEquals(200, (int) JSON.parseObject(await(reply::get)).getInteger("code"));
        Context context = RuntimeEnvironment.getApplication();
        // A successful login is expected to store the user id and a 32-character token in
        // UserManager. With rememberPassword set to true, the login name is also expected in
        // secure preferences.
        assertEquals("10001", UserManager.getInstance(context).getUserInfo().getUserId());
        assertEquals(32, UserManager.getInstance(context).getUserInfo().getToken().length());
        assertEquals("test", PrefsHelper.getSecureString(context, "PYPX_LOGIN_USERNAME", ""));
    }

    @Test
    public void uploadErrorReachesTheCaller() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        AtomicReference<Integer> errorCode = new AtomicReference<>();
        // The server refuses the unknown token with 401, which must reach onError. onResult stores
        // 0, so a wrong success path fails the assertion instead of timing out.
        HttpUtils.upload(server.root() + "upload", file, "txt", "a.txt", "unknown-token",
                RuntimeEnvironment.getApplication(), new HttpCallbackAdapter() {
                    @Override
                    public void onResult(String result, String token) {
                        errorCode.set(0);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        errorCode.set(response.code());
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        assertEquals(401, (int) await(errorCode::get));
    }

    @Test
    public void okAnswerWithoutDataReachesTheCallerAsError() throws Exception {
        OkGoRequests.RequestParams params = new OkGoRequests.RequestParams();
        // The server answers this request OK but without data, and the request layer must turn
        // that answer into onError with an exception.
        params.url = server.root() + "api/service-app/app/api/";
        AtomicReference<Throwable> error = new AtomicReference<>();
        params.callback = new HttpCallbackAdapter() {
            @Override
            public void onResult(String result, String token) {
            }

            @Override
            public void onError(Response<String> response) {
                error.set(response.getException());
            }

            @Override
            public void onFinish() {
            }
        };
        OkGoRequests.post(params);
        assertNotNull(await(error::get));
    }

    @Test
    public void failureWithoutMessageReachesTheCaller() throws Exception {
        // OkGo's client is process-wide, so the original is kept and restored in finally;
        // otherwise later tests would fail too.
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Every request fails with an IOException that carries no message.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            throw new IOException();
        }).build());
        try {
            AtomicReference<String> reply = new AtomicReference<>();
            HttpUtils.postWithCallback(server.root() + "api/service-app/app/api/", null, null, (result, token) -> reply.set(result));
            // The failure must still reach the ordinary result callback, as a JSON reply with code
            // -1.
            assertEquals(-1, (int) JSON.parseObject(await(reply::get)).getInteger("code"));
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }
}
