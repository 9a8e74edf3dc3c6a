/*
 * Fixes the feedback folder tree under the app's external files directory and offers small file
 * helpers. The folder constants are built from each other in declaration order when the class
 * loads.
 */
package com.ixvizo.questionfeedback.utils;

import com.sdk.opple.applicaition.IxvizoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 *Describe:问题反馈的文件夹：path 下放日志(pathLog)和图片(pathPic)，压缩包放在 pathBase
 */
public class FileUtils {

    public static final String pathBase = IxvizoApplication.getInstance().getExternalFilesDir(null) + "/questionfeedback/";
    public static final String path = pathBase + "logimage/";
    public static final String pathLog = path + "log/";
    public static final String pathPic = path + "pic/";

    //删除文件或文件夹
    public static void deleteSDFile(File file) {
        // listFiles gives null for a plain file, so the recursion stops there.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteSDFile(f);
            }
        }
        // Children go first because a directory is only deleted once it is empty. The result is
        // not checked.
        file.delete();
    }

    public static void creatFileDir(String dir) {
        // mkdirs also creates missing parents. Its false result for a folder that already exists
        // is ignored.
        new File(dir).mkdirs();
    }

    public static void copyFile(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] b = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the loop.
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
            } finally {
                // The nested finally blocks close the output, then the input, even when a read or
                // write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
