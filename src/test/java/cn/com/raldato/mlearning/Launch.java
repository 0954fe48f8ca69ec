/*
 * Runs the app from SplashActivity under Robolectric against a local BackendServer and walks
 * through up to eight screens. For each screen, follow idles the main looper until the screen
 * starts another activity or goes quiet, and print dumps its visible texts and WebView URLs. The
 * started intent is then built into the next activity. The server's app and web versions come from
 * system properties. The server root is passed to the app through the mlearning.server.root
 * property. seedDownloads places the files an update would fetch under the server's directory
 * before the first screen is built.
 */
package cn.com.raldato.mlearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.raldato.mlearning.activity.SplashActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/**
 * Starts the app under Robolectric against the backend stand-in and follows it from screen to screen,
 * printing each screen's texts and the URL its page loads. Not matched by Surefire's default includes,
 * so `mvn test` skips it; run it with -Dtest=Launch (or its main()). Settings (system properties):
 * launch.appVersion (default 4.0.3 = no app update), launch.webVersion (default 5.0.9 = no web update).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        String appVersion = System.getProperty("launch.appVersion", "4.0.3");
        String webVersion = System.getProperty("launch.webVersion", "5.0.9");
        server.setVersions(appVersion, webVersion);
        // Set before SplashActivity is built and cleared in the finally block, so nothing run
        // later in the same JVM inherits it.
        System.setProperty("mlearning.server.root", server.root());
        // Runs after setVersions with the same webVersion, so the bundle's appinfo.json matches
        // the version the server reports.
        seedDownloads(server.getFilesDir(), webVersion);
        System.out.println("LAUNCH backend stand-in " + server.root() + " (app version " + appVersion
                + ", web version " + webVersion + ")");
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At most eight hops, so a cycle between screens still ends; a null screen ends the
            // walk early.
            for (int hop = 0; hop < 8 && screen != null; hop++) {
                List<String> notes = new ArrayList<>();
                Intent next = follow(screen, notes);
                print(screen);
                notes.forEach(System.out::println);
                // An intent without a component has no activity class to build, so the walk prints
                // its action, data and type and stops there.
                if (next != null && next.getComponent() == null) {
                    System.out.println("LAUNCH -> handed to the system: " + next.getAction() + " " + next.getData()
                            + " " + next.getType());
                    next = null;
                }
                // The next activity is built and set up with the started intent itself, so it
                // receives that intent's extras.
                screen = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
            System.clearProperty("mlearning.server.root");
        }
    }

    /** Idles the main looper while the app's requests and downloads run, then past the 1.5 s check. */
    private static Intent follow(Activity screen, List<String> notes) throws InterruptedException {
        // The virtual clock is moved forward at most once per screen, after the first pass with
        // nothing running.
        boolean clockMoved = false;
        // A cap of 20 s of real time per screen; reaching it counts as having no next screen.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // A permission request also appears as a started activity whose intent carries the
            // requested names, so it is noted and skipped rather than followed.
            String[] asked = started == null ? null
                    : started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked == null && started != null) {
                asked = started.getStringArrayExtra("permission_request_permissions"); // AndPermission's helper
            }
            if (asked != null) {
                notes.add("LAUNCH   (asks for " + String.join(", ", asked) + ")");
            } else if (started != null) {
                // The first start that is not a permission request ends the wait, even while
                // requests are still running.
                return started;
            }
            Dispatcher http = OkGo.getInstance().getOkHttpClient().dispatcher();
            // While OkGo calls or OkDownload tasks are active, the loop sleeps 20 ms of real time
            // and idles again, so their results can arrive before the screen is judged quiet.
            if (http.runningCallsCount() > 0 || OkDownload.getInstance().getThreadPool().getActiveCount() > 0) {
                Thread.sleep(20);
            } else if (!clockMoved) {
                // When nothing is running, the clock moves 1.5 s once so delayed posts get to run.
                // If the next pass is still quiet and has started nothing, the screen has no
                // successor.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                clockMoved = true;
            } else {
                return null;
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("LAUNCH screen " + screen.getClass().getSimpleName());
        printViews(screen.getWindow().getDecorView());
    }

    private static void printViews(View view) {
        // An invisible view's whole subtree is skipped, so hidden children are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit texts are printed too, but only when their
        // text is not empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("LAUNCH   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // Prints the last URL Robolectric recorded for this WebView, or null if it never
            // loaded one.
            System.out.println("LAUNCH   WebView loads " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i));
        }
    }

    /** What an update downloads: the app's own web bundle marked with the served web version, an APK stand-in. */
    private static void seedDownloads(File serverDir, String webVersion) throws Exception {
        File files = new File(serverDir, "files");
        // The served files live in a files folder under the server directory.
        files.mkdirs();
        Files.write(new File(files, "pydx.apk").toPath(), "APK stand-in".getBytes(StandardCharsets.UTF_8));
        // The app's own bundled assets.zip is copied entry by entry into the served copy.
        try (InputStream bundled = RuntimeEnvironment.getApplication().getAssets().open("assets.zip");
             ZipInputStream in = new ZipInputStream(bundled);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(files, "assets.zip")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                in.transferTo(data);
                // Every entry is read out fully, but only static/appinfo.json is replaced, with a
                // JSON object holding the chosen version, e.g. {"webAppVersion":"5.0.9"}. Every
                // other entry keeps its bytes.
                byte[] bytes = entry.getName().equals("static/appinfo.json")
                        ? ("{\"webAppVersion\":\"" + webVersion + "\"}").getBytes(StandardCharsets.UTF_8)
                        : data.toByteArray();
                // A new ZipEntry with only the name means size and CRC are worked out from the
                // bytes actually written, which matters for the replaced entry.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
    }

    /**
     * Runs the test without Maven, prints each failure's stack trace, and exits with 1 if any test
     * failed, otherwise 0.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
