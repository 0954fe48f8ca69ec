/*
 * Extracts a zip archive entry by entry into destDir; unzip throws on failure, while unzipQuietly
 * turns that into false with a debug log.
 */
package cn.com.raldato.mlearning.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip extraction; an entry that would land outside the target folder stops it. */
public class ZipUtil {

    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix check
        // for /data/out.
        String base = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside base and aborts the whole extraction; files already written stay in
                // place.
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed when an archive lists files without separate directory entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((read = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /** unzip, with a failure logged instead of thrown; true when it worked. */
    public static boolean unzipQuietly(String zipPath, String destDir) {
        try {
            unzip(zipPath, destDir);
            return true;
        } catch (IOException e) {
            Logger.debug("unzip " + zipPath, e);
            return false;
        }
    }
}
