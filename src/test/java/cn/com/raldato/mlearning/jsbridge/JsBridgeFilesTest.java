/*
 * Exercises the file-handling bridge methods of WebActivity's page: downloads managed through
 * OkDownload, web-bundle updates, ZIP unpacking, existence checks and text reads, and uploads.
 * Files the app fetches are written under the backend's files directory and reached at root plus
 * files/name. Files the app already holds are written under the activity's files directory.
 * Download answers come back as FileDownload_<method> calls, and after registerListener, progress
 * also arrives as FileDownloadListener calls. Because js removes each call it returns, repeated js
 * calls for one name read successive answers in order.
 */
package cn.com.raldato.mlearning.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the main page's file methods of JsBridge in WebActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeFilesTest extends BridgePage {

    /**
     * Places bytes where the backend serves them, at root plus files/name.
     */
    private File served(String name, byte[] bytes) throws Exception {
        File f = new File(server.getFilesDir(), "files/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Writes UTF-8 text into the app's own files directory, creating parent directories as needed.
     */
    private File local(String path, String text) throws Exception {
        File f = new File(activity.getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Builds a one-entry archive in a temporary file and returns its bytes, so tests can compare
     * downloads byte for byte.
     */
    private static byte[] zip(String entry, String text) throws Exception {
        File f = File.createTempFile("zip", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Files.readAllBytes(f.toPath());
    }

    private String start(String tag, String fileName, String url) {
        // Builds a start command for one file; the values are concatenated unescaped, so they must
        // not contain quotes or backslashes.
        return "{\"method\":\"start\",\"files\":[{\"tag\":\"" + tag + "\",\"fileName\":\"" + fileName + "\",\"url\":\"" + url + "\"}]}";
    }

    @Test
    public void downloadedWebBundleReportsProgressAndBecomesAssetsZip() throws Exception {
        byte[] bundle = zip("static/appinfo.json", "{\"buildVersion\":\"20990101\"}");
        served("web.zip", bundle);
        bridge.FileDownload("{\"method\":\"registerListener\"}");
        // The download lands under fileName in the files directory, as the doc.pdf test also
        // shows.
        bridge.FileDownload(start("pydxwebapp-1", "assets.zip", server.root() + "files/web.zip"));
        // The first FileDownload_start call acknowledges the command; the second, read below, is
        // the finish report.
        assertEquals("1", js("FileDownload_start").getString("status")); // the command's own answer
        // The listener call carries the task's tag.
        assertEquals("pydxwebapp-1", js("FileDownloadListener").getJSONObject("data").getString("tag"));
        JSONObject done = js("FileDownload_start");
        assertEquals("DownloadFinished", done.getString("msg"));
        assertArrayEquals(bundle, Files.readAllBytes(new File(activity.getFilesDir(), "assets.zip").toPath()));
    }

    @Test
    public void missingUrlEndsWithError() throws Exception {
        bridge.FileDownload("{\"method\":\"registerListener\"}");
        // The server has no none.zip, so the download fails.
        bridge.FileDownload(start("gone-1", "gone.zip", server.root() + "files/none.zip"));
        // The first answer only acknowledges the command and is discarded.
        js("FileDownload_start");
        JSONObject error = js("FileDownload_start");
        assertEquals("0", error.getString("status"));
        assertEquals("DownloadFinishedWithError", error.getString("msg"));
    }

    @Test
    public void eachDownloadMethodAnswersThePage() throws Exception {
        served("doc.pdf", new byte[50000]);
        File bundle = local("spdbassets/index.html", "<html></html>");
        bridge.FileDownload("{\"method\":\"registerListener\"}");
        bridge.FileDownload(start("doc-1", "doc.pdf", server.root() + "files/doc.pdf"));
        js("FileDownload_start");
        assertEquals("DownloadFinished", js("FileDownload_start").getString("msg"));
        File doc = new File(activity.getFilesDir(), "doc.pdf");
        // The whole 50,000-byte file is on disk before the other methods are tried.
        assertEquals(50000, doc.length());

        bridge.FileDownload("{\"method\":\"init\"}");
        // init lists the existing tasks, which must include doc-1.
        assertTrue(js("FileDownload_init").getJSONArray("data").toString().contains("doc-1"));
        bridge.FileDownload("{\"method\":\"progress\",\"tag\":\"doc-1\"}");
        assertEquals(50000, js("FileDownload_progress").getJSONObject("data").getIntValue("currentSize"));
        // Each command answers under FileDownload_ plus its own name with status "1", and the
        // method name serves as the assertion message.
        for (String method : new String[]{"pause", "restart", "pauseall", "startall"}) {
            bridge.FileDownload("{\"method\":\"" + method + "\",\"tag\":\"doc-1\"}");
            assertEquals(method, "1", js("FileDownload_" + method).getString("status"));
        }
        // Waits until the task's progress status reads 5 again after restart and startall, then
        // removes it.
        await(() -> OkDownload.getInstance().getTask("doc-1").progress.status == 5 ? true : null);
        bridge.FileDownload("{\"method\":\"remove\",\"tag\":\"doc-1\",\"fileName\":\"doc.pdf\"}");
        assertEquals("1", js("FileDownload_remove").getString("status"));
        // remove with a fileName deletes both the downloaded file and the task.
        assertFalse(doc.exists());
        assertFalse(OkDownload.getInstance().hasTask("doc-1"));

        bridge.FileDownload(start("doc-2", "doc2.pdf", server.root() + "files/doc.pdf"));
        await(() -> OkDownload.getInstance().getTask("doc-2").progress.status == 5 ? true : null);
        // removeall deletes downloaded files, yet the page bundle under spdbassets stays, as the
        // last assertion checks.
        bridge.FileDownload("{\"method\":\"removeall\"}");
        assertEquals("1", js("FileDownload_removeall").getString("status"));
        assertFalse(new File(activity.getFilesDir(), "doc2.pdf").exists());
        assertTrue("the page's own bundle stays", bundle.exists());
    }

    @Test
    public void updateWebAppDownloadsOnlyAnotherBuild() throws Exception {
        // The installed bundle reports build 20210129.
        local("spdbassets/static/appinfo.json", "{\"webAppVersion\":\"5.0.9\",\"buildVersion\":\"20210129\"}");
        byte[] bundle = zip("static/appinfo.json", "{\"buildVersion\":\"20210301\"}");
        served("new.zip", bundle);
        // The build matches the installed one, so no task with the pydxwebapp prefix may be
        // created.
        bridge.updateWebApp("20210129", server.root() + "files/new.zip");
        assertFalse(OkDownload.getInstance().getTaskMap().keySet().toString().contains("pydxwebapp"));
        // A different build starts a pydxwebapp download whose finish writes assets.zip.
        bridge.updateWebApp("20210301", server.root() + "files/new.zip");
        File assets = new File(activity.getFilesDir(), "assets.zip");
        await(() -> OkDownload.getInstance().getTaskMap().values().stream()
                .anyMatch(t -> t.progress.tag.startsWith("pydxwebapp") && t.progress.status == 5) ? true : null);
        shadowOf(Looper.getMainLooper()).idle(); // the finish callback copies it
        assertArrayEquals(bundle, Files.readAllBytes(assets.toPath()));
    }

    @Test
    public void zipUnpacksIntoSpdbassetsAndRefusesEscapingEntry() throws Exception {
        Files.write(new File(activity.getFilesDir(), "course.zip").toPath(), zip("static/a.txt", "lesson"));
        // The destination's assets/ prefix maps to spdbassets under the files directory, as the
        // unpacked path shows, and taskid names the callback.
        bridge.ZIP("{\"url\":\"course.zip\",\"destination\":\"assets/course\",\"unzipToDocuments\":true,\"taskid\":\"zip1\"}");
        assertEquals("success", js("zip1").getJSONObject("data").getString("msg"));
        assertEquals("lesson", new String(Files.readAllBytes(new File(activity.getFilesDir(), "spdbassets/course/static/a.txt").toPath())));

        Files.write(new File(activity.getFilesDir(), "evil.zip").toPath(), zip("../../evil.txt", "x"));
        bridge.ZIP("{\"url\":\"evil.zip\",\"destination\":\"assets/evil\",\"unzipToDocuments\":false,\"taskid\":\"zip2\"}");
        assertEquals("failed", js("zip2").getJSONObject("data").getString("msg"));
        assertFalse(new File(activity.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void checkAndReadAnswerWhatIsOnDiskInsideFilesOnly() throws Exception {
        local("spdbassets/static/appinfo.json", "{\"buildVersion\":\"20210129\"}");
        // assets/ maps to spdbassets here too, and the second argument names the callback.
        bridge.checkFileExist("assets/static/appinfo.json", "cbExist");
        JSONObject exist = js("cbExist").getJSONObject("data");
        assertTrue(exist.getBoolean("exist"));
        // The relative path comes back as given, with a leading slash added.
        assertEquals("/assets/static/appinfo.json", exist.getString("relativePath"));
        bridge.readTextFile("assets/static/appinfo.json", "cbRead");
        // The content read back ends with a newline that the file itself does not have.
        assertEquals("{\"buildVersion\":\"20210129\"}\n", js("cbRead").getJSONObject("data").getString("content"));

        Files.write(new File(activity.getFilesDir().getParentFile(), "secret.txt").toPath(), "s".getBytes());
        // A path leaving the files directory with ../ reports no file, although the file exists
        // there.
        bridge.checkFileExist("../secret.txt", "cbOut");
        assertFalse(js("cbOut").getJSONObject("data").getBoolean("exist"));
        bridge.readTextFile("../secret.txt", "cbOutRead");
        // Reading outside the files directory answers with empty content instead of the file.
        assertEquals("", js("cbOutRead").getJSONObject("data").getString("content"));
    }

    @Test
    public void fileUploadAnswersWithServerDataOrError() throws Exception {
        local("up/note.txt", "hello upload");
        // filePath is relative to the files directory.
        bridge.FileUpload("{\"filePath\":\"up/note.txt\",\"url\":\"" + server.root() + "upload\",\"fileType\":\"txt\",\"fileName\":\"note.txt\"}");
        JSONObject answer = js("FileUpload");
        assertEquals("1", answer.getString("status"));
        // data is the server's answer, here a JSON array holding the stored file name, passed on
        // as a string.
        assertEquals("[\"note.txt\"]", answer.getString("data"));
        assertEquals("hello upload", new String(Files.readAllBytes(new File(server.getFilesDir(), "uploads/note.txt").toPath())));

        // The backend has no nowhere route, so the upload fails and the page hears status "0".
        bridge.FileUpload("{\"filePath\":\"up/note.txt\",\"url\":\"" + server.root() + "nowhere\",\"fileType\":\"txt\",\"fileName\":\"note.txt\"}");
        assertEquals("0", js("FileUpload").getString("status"));
    }
}
