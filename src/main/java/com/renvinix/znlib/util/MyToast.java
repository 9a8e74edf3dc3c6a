/*
 * Shows toasts through the application context held by MyApplication, so MyApplication.onCreate
 * must have run, and a toast is never tied to an activity. Resource ids are turned into text on
 * the calling thread, and that text is what gets shown.
 */
package com.renvinix.znlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvinix.znlib.common.MyApplication;

/**
 * Toasts on the application context. Callable from any thread: the toast is always shown from
 * the main thread.
 */
public class MyToast {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(text(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static CharSequence text(int resId) {
        return MyApplication.mApplicationContext.getText(resId);
    }

    private static void show(final CharSequence msg, final int duration) {
        final Context ctx = MyApplication.mApplicationContext;
        // On the main thread the toast is shown at once; from any other thread it is queued and
        // appears after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, duration).show();
                }
            });
        }
    }
}
