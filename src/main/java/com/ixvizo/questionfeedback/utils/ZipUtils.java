/*
 * Writes a folder tree into a zip archive. ZipFolder opens the output stream and passes the root
 * folder, with an empty prefix, to zip. zip walks the tree recursively and copies each file's
 * bytes into an entry named by its path relative to the root. The output stream is closed in a
 * finally block, so it is closed even when a folder cannot be read.
 */
package com.ixvizo.questionfeedback.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 *Describe:压缩文件夹
 */
public class ZipUtils {

    /** Zips every file under srcFolder, named by its path inside that folder ("pic/a.jpg"). */
    public static void ZipFolder(String srcFolder, String zipFile) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // The empty prefix gives top-level files bare entry names, such as "a.jpg".
            zip(new File(srcFolder), "", out);
        } finally {
            out.close();
        }
    }

    private static void zip(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read; the exception
        // passes out through ZipFolder, which still closes the stream.
        if (files == null) {
            throw new IOException("not a folder: " + dir);
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Folders get no entry of their own, only their files do, so an empty folder does
                // not appear in the archive.
                zip(f, prefix + f.getName() + "/", out);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            InputStream in = new FileInputStream(f);
            try {
                byte[] b = new byte[8192];
                int n;
                // read returns -1 at the end of the file, and the loop stops on any value that is
                // not positive.
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
