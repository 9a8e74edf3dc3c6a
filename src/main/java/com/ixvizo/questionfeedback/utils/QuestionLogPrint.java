/*
 * Logs each message to logcat and appends it, stamped to the second, to question.log in
 * FileUtils.pathLog, creating the folder first. A failed write is only reported to logcat and is
 * never thrown.
 */
package com.ixvizo.questionfeedback.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/*
 *Describe:问题反馈的日志：打印并记入 FileUtils.pathLog，随反馈一起压缩上传
 */
public class QuestionLogPrint {

    private static final String TAG = "QuestionFeedback";

    public static void d(String msg) {
        Log.d(TAG, msg);
        FileUtils.creatFileDir(FileUtils.pathLog);
        try {
            // Opened in append mode, so earlier entries stay.
            FileWriter out = new FileWriter(FileUtils.pathLog + "question.log", true);
            out.write(TimeUtils.calendarToString2(TimeUtils.getCurrentTime()) + " " + msg + "\n");
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "log not written", e);
        }
    }
}
