/*
 * Drives a periodic task with one main-looper Handler and one Runnable that reposts itself:
 * resumeWithDelay queues the first tick, each tick runs the action and reposts, and pause clears
 * both the flag and the queue. Everything runs on the main thread, so repeateAction blocks the UI
 * while it runs.
 */
package com.renvinix.znlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls repeateAction() on the main thread every period milliseconds until pause() is called.
 */
public abstract class Repeater {

    private final int period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already running when pause removed the queued one.
            if (!running) {
                return;
            }
            repeateAction();
            // repeateAction may have called pause().
            if (running) {
                handler.postDelayed(this, period);
            }
        }
    };

    public Repeater(int period) {
        this.period = period;
    }

    public abstract void repeateAction();

    /** Stops the repetition; a tick already queued is dropped. */
    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** (Re)starts the repetition; the first action comes one period from now. */
    public void resumeWithDelay() {
        // Removing first keeps a single chain; without it, two resume calls would run the action
        // twice per period.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, period);
    }
}
