/*
 * Sits between the runtime and the default handler that was installed earlier. init records that
 * handler and puts this one in its place. uncaughtException first reports the crash through
 * LogAnaUtil, blocking the crashing thread on a latch until a callback fires or the wait runs out.
 * The exception then goes to the recorded handler, or the process is ended when there was none.
 */
package com.sdk.opple.wifi.excep;

import android.app.Application;
import android.content.Context;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.LogAnaUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Default handler for uncaught exceptions: sends the crash report to the log server, waits a
 * short time for it to go out, then passes the exception on to the handler that was installed
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Longest wait for the report before the previous handler runs. */
    private static final long REPORT_WAIT_MS = 3000;

    /**
     * Single instance created when the class loads, so every init works on the same recorded
     * handler.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Installs this handler as the default one. The report reads what it needs itself, so the
     * context and application are not kept.
     */
    public void init(Context ctx, Application app) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own predecessor.
        if (current != this) {
            // Null when no handler was installed before; uncaughtException then ends the process
            // itself.
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Every callback counts down, so success, failure and timeout all release the wait at
        // once.
        final CountDownLatch sent = new CountDownLatch(1);
        try {
            LogAnaUtil.Ana_Crash(ex, new IWifiMsgCallback() {
                @Override
                public void onSucess() {
                    sent.countDown();
                }

                @Override
                public void onSucess_String(String mesagecontent) {
                    sent.countDown();
                }

                @Override
                public void onSucess_ByteArray(byte[] msg) {
                    sent.countDown();
                }

                @Override
                public void onFail_String(String error) {
                    sent.countDown();
                }

                @Override
                public void onFail_Content(int errotcode) {
                    sent.countDown();
                }

                @Override
                public void onTimeout() {
                    sent.countDown();
                }
            });
            // Returns after at most REPORT_WAIT_MS even if no callback comes, so a lost report
            // cannot hang the crashing thread.
            sent.await(REPORT_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            // An error from the report, or an interrupt, is only printed, so the exception is
            // still passed on below.
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
