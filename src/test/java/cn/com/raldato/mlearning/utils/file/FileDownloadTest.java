/*
 * Checks FileDownload against a BackendServer on a free port. A served file of 100,000 bytes must
 * finish downloading at full length, a missing file must report an error with its tag, and pause,
 * restart and progress on an unknown tag must do nothing. One listener writes its latest event
 * into an AtomicReference, and await idles the main looper until that reference is set.
 */
package cn.com.raldato.mlearning.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.raldato.mlearning.utils.file.tools.FileDownload;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;

/** Downloads through FileDownload (on the OkServer replacement) from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String await(AtomicReference<String> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    @Test
    public void downloadSavesServedFileAndReportsMissingOne() throws Exception {
        // Placed under the server's files directory so that it is served at root plus
        // files/pydx.apk, the URL used below.
        File served = new File(server.getFilesDir(), "files/pydx.apk");
        served.getParentFile().mkdirs();
        // Holds 100,000 zero bytes. The finish event reports the saved file's length, so the text
        // finish 100000 shows the whole body was written.
        Files.write(served.toPath(), new byte[100000]);
        File folder = Files.createTempDirectory("dl").toFile();
        AtomicReference<String> events = new AtomicReference<>();
        // Only onError and onFinish record anything; the other events are ignored.
        DownloadListener listener = new DownloadListener("test") {
            public void onStart(Progress progress) {}
            public void onProgress(Progress progress) {}
            public void onError(Progress progress) { events.set("error " + progress.tag); }
            public void onFinish(File file, Progress progress) { events.set("finish " + file.length()); }
            public void onRemove(Progress progress) {}
        };
        // The JSON gives the task tag, the saved file name and the URL; folder is the destination.
        FileDownload.start(JSON.parseObject("{\"tag\":\"app\",\"fileName\":\"pydx.apk\",\"url\":\"" + server.root() + "files/pydx.apk\"}"), folder.getPath(), "t", listener);
        assertEquals("finish 100000", await(events));
        // Cleared so that await waits for the second download's own event instead of returning the
        // first one.
        events.set(null);
        FileDownload.start(JSON.parseObject("{\"tag\":\"gone\",\"fileName\":\"x.zip\",\"url\":\"" + server.root() + "files/none.zip\"}"), folder.getPath(), "t", listener);
        // The error event must carry the tag of the failed task.
        assertEquals("error gone", await(events));
    }

    @Test
    public void commandsForAnUnknownTagDoNothing() {
        // No task exists for this tag, so these calls must not throw and progress must be null.
        FileDownload.pause("none");
        FileDownload.restart("none");
        assertNull(FileDownload.progress("none"));
    }
}
