/*
 * Wraps android.util.Log so that callers keep one tag per logger; each getLogger call creates a
 * new instance.
 */
package com.renvinix.znlib.common;

import android.util.Log;

/**
 * Logger bound to one tag.
 */
public class MyLogger {

    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void debug(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
