/*
 * Exercises the app's start path under Robolectric against a local BackendServer. It covers the
 * application object's setup, SplashActivity's asset extraction, its version-driven choice between
 * the login page and UpdateActivity, UpdateActivity's bundle and APK downloads, and the emulator
 * gate dialog. It also covers CheckUpdateService being started from WebActivity's lifecycle and
 * bridge. setUp resets the device id, server versions and login state before each test, and
 * tearDown dismisses DialogHelper's dialog so none carries into the next test.
 */
package cn.com.raldato.mlearning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.jsbridge.JsBridge;
import cn.com.raldato.mlearning.service.CheckUpdateService;
import cn.com.raldato.mlearning.util.CrashHandler;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.view.dialog.CommonDialog;
import cn.com.raldato.mlearning.view.dialog.LoadingDialog;

import com.lorneno.tool.SPDBPushReceiver;
import com.lzy.okgo.OkGo;
import com.raldato.push.PushInitializer;
import com.raldato.push.util.PushPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendServer;

/** The start chain: MLearning, SplashActivity under BaseActivity's gate, UpdateActivity, CheckUpdateService. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Shared by the class, so posted version checks accumulate; checks compare counts rather than
     * absolute numbers.
     */
    private static BackendServer server;
    private Application app;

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
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the device's id, read through Settings.System (which a device forwards to Secure)
        Settings.System.putString(app.getContentResolver(), "android_id", "5e1f0c3a9d2b4e77");
        // Baseline versions under which the splash goes to the login page; raising the first to
        // 4.0.4 sends it to the APK update instead.
        server.setVersions("4.0.3", "5.0.9");
        SystemInfo.getInstance().getState().setLoggedIn(false); // a new process: no login yet
    }

    @After
    public void tearDown() {
        DialogHelper.dismissDialog();
    }

    /**
     * Up to 1000 rounds of looper idle plus 10 ms, about ten seconds, then fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Splash opened, its version reply in, then the main looper past the 1.5 s check. */
    private Intent splashLeadsTo() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The private appUrl field is set only once the version reply has been handled; only then
        // is the clock advanced.
        await(() -> ReflectionHelpers.getField(splash, "appUrl") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened nothing", next);
        return next;
    }

    private static void serve(String name, byte[] content) throws Exception {
        // Files written here are served under root + "files/" + name, matching the URLs passed to
        // UpdateActivity.
        File dir = new File(server.getFilesDir(), "files");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content);
    }

    @Test
    public void applicationStartsItsServices() {
        assertTrue(app instanceof MLearning);
        assertSame(app, MLearning.getInstance());
        // The crash handler must be installed as the JVM-wide default handler at application
        // start.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(app, OkGo.getInstance().getContext());
        assertEquals(SPDBPushReceiver.class.getName(), PushPreferences.getInstance().getIntentServiceName(app));
        // initPush ran with this start (a bind only when no earlier test left the service connected)
        assertTrue(System.currentTimeMillis() - PushInitializer.lastInitTime < 60000);
    }

    @Test
    public void splashExtractsAssetsThenOpensLoginPage() throws Exception {
        Intent next = splashLeadsTo();
        File assets = new File(app.getFilesDir(), "spdbassets");
        // Both the page and static/appinfo.json must exist under filesDir/spdbassets before the
        // login page opens.
        assertTrue(new File(assets, "index.html").isFile());
        assertTrue(new File(assets, "static/appinfo.json").isFile());
        assertEquals(SimpleWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login.html", next.getStringExtra(""));
    }

    @Test
    public void splashOpensUpdateWhenAppVersionDiffers() throws Exception {
        server.setVersions("4.0.4", "5.0.9");
        Intent next = splashLeadsTo();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // params_type 1 means the APK update, with the URL pointing at files/pydx.apk on the
        // server.
        assertEquals(1, next.getIntExtra("params_type", 0));
        assertEquals(server.root() + "files/pydx.apk", next.getStringExtra("params_url"));
    }

    @Test
    public void splashLeftBeforeTheCheckOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is destroyed before its delayed 1.5 s check fires, so nothing may be
        // started afterwards.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void webBundleUpdateRetriesOnClickThenUnzipsAndGoesToLogin() throws Exception {
        // Removing the bundle makes the first download fail, which shows the retry text in
        // loading_tips.
        new File(server.getFilesDir(), "files/assets.zip").delete();
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra("params_url", server.root() + "files/assets.zip").putExtra("params_type", 2);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        TextView tips = update.findViewById(R.id.loading_tips);
        await(() -> "资源载入出错，请点击重试！".equals(tips.getText().toString()));

        // A two-entry zip whose page and appinfo.json differ from the bundled ones, so the
        // overwrite can be seen in filesDir.
        File zip = File.createTempFile("bundle", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>bundle 5.1.0</html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("static/appinfo.json"));
            out.write("{\"webAppVersion\":\"5.1.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        serve("assets.zip", Files.readAllBytes(zip.toPath()));
        // Clicking the progress view retries the download; the test waits until an activity has
        // been queued.
        update.findViewById(R.id.spdb_progress_view).performClick();
        await(() -> shadowOf(update).peekNextStartedActivity() != null);

        File index = new File(app.getFilesDir(), "spdbassets/index.html");
        assertEquals("<html>bundle 5.1.0</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals("资源加载完成，请登陆APP!", tips.getText().toString());
        Intent next = shadowOf(update).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login.html", next.getStringExtra(""));
    }

    @Test
    public void appUpdateHandsTheApkToTheInstaller() throws Exception {
        // Not a real APK; only the hand-off to the installer is checked, not installation.
        serve("pydx.apk", "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra("params_url", server.root() + "files/pydx.apk").putExtra("params_type", 1);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        await(() -> shadowOf(update).peekNextStartedActivity() != null);

        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI, not a file path, ends in /pydx.apk, and the file is stored in the app's
        // external Download directory.
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/pydx.apk"));
        assertTrue(new File(app.getExternalFilesDir("Download"), "pydx.apk").isFile());
    }

    @Test
    public void emulatorGetsTheGateDialog() {
        // With this fingerprint the gate treats the device as an emulator and shows a dialog that
        // cannot be cancelled.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        Robolectric.buildActivity(SplashActivity.class).setup();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("禁止在模拟器运行", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("提示信息", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    /** One started CheckUpdateService, run: one version check reaches the stand-in. */
    private void runsOneVersionCheck() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one service start may be queued. Robolectric does not run started services, so
        // it is built and started here by hand, and the wait holds until exactly one more version
        // post arrives.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        assertNull(shadowOf(app).peekNextStartedService());
        int checks = server.getPosted("auth/gv").size();
        Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        await(() -> server.getPosted("auth/gv").size() == checks + 1);
    }

    @Test
    public void webActivityPageAndForegroundReturnCheckForUpdates() throws Exception {
        // Newer versions than the installed app's, so the check offers an update.
        server.setVersions("4.0.9", "5.1.0");
        // Clears earlier starts, so runsOneVersionCheck sees only services started by WebActivity.
        shadowOf(app).clearStartedServices(); // the push service bound at start
        // Only onCreate runs here, so the first check comes from creation alone.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).create();
        WebActivity web = controller.get();
        runsOneVersionCheck(); // at start
        controller.start().resume();
        runsOneVersionCheck(); // the first start is a return to the foreground
        WebView webView = web.agentWeb.getWebCreator().getWebView();
        ((JsBridge) shadowOf(webView).getJavascriptInterface("lornenoAndroidNativeBridge")).CallCheckAppUpdate();
        runsOneVersionCheck();
        // Going to the background and back triggers another check.
        controller.pause().stop().restart().resume();
        runsOneVersionCheck();
        // A LoadingDialog is shown while checking; the wait holds until a different alert has
        // replaced it.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版App，是否下载", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action only takes effect after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("params_type", 0));
        assertEquals(server.root() + "files/pydx.apk", next.getStringExtra("params_url"));
    }
}
