/*
 * Sends debug text to logcat under one fixed tag; a null message prints as "null".
 */
package com.renvinix.znlib.util;

import android.util.Log;

/**
 * Debug log of the library.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
