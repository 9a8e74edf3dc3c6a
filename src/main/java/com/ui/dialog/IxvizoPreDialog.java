/*
 * Shows progress estimated from elapsed time for a job of known length. A main-looper Handler
 * reposts the tick every 200 ms, and each tick turns the time since begin() into a percentage
 * capped at 99. begin() is the one restart point, reached from startLoading, setTime,
 * translateMode(LOADING) and onStart. stop() clears running and any pending tick, and runs on a
 * mode change away from LOADING, on forceStopLoading and on onStop.
 */
package com.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * A loading dialog with a percentage that runs from 0 to 99 over the given time (the expected
 * length of the job), counted from each show(). It stays at 99% until the job's result closes
 * the dialog or changes its mode.
 */
public class IxvizoPreDialog extends IxvizoLoadingDialog {

	private static final int TICK_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int durationMs;
	private long startTime;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - startTime;
			// Integer percent of elapsed over durationMs: 1500 ms of 3000 gives 50. A zero or
			// negative duration jumps straight to 99 and never divides by zero.
			int percent = durationMs > 0 ? (int) Math.min(99, elapsed * 100 / durationMs) : 99;
			percentView.setText(percent + "%");
			// Rescheduling ends at 99, so the text stays there until begin() starts again from 0.
			if (percent < 99) {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	public IxvizoPreDialog(Context context, int durationMs) {
		super(context);
		this.durationMs = durationMs;
		percentView.setText("0%");
		percentView.setVisibility(View.VISIBLE);
	}

	/** Sets the time the progress runs for; a showing dialog starts again from 0. */
	public void setTime(int durationMs) {
		this.durationMs = durationMs;
		if (isShowing() && mode == Mode.LOADING) {
			begin();
		}
	}

	/** Stops the progress and closes the dialog. */
	public void forceStopLoading() {
		stop();
		dismiss();
	}

	@Override
	public void startLoading() {
		super.startLoading();
		begin();
	}

	@Override
	public IxvizoDialog translateMode(Mode mode, boolean reset) {
		super.translateMode(mode, reset);
		if (mode == Mode.LOADING) {
			percentView.setVisibility(View.VISIBLE);
			if (isShowing()) {
				begin();
			}
		} else {
			stop();
			percentView.setVisibility(View.GONE);
		}
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mode == Mode.LOADING) {
			begin();
		}
	}

	@Override
	protected void onStop() {
		stop();
		super.onStop();
	}

	private void begin() {
		// Removing any queued tick first keeps a single tick chain when begin() runs twice, for
		// example from startLoading and then onStart.
		handler.removeCallbacks(tick);
		startTime = SystemClock.uptimeMillis();
		running = true;
		percentView.setText("0%");
		handler.post(tick);
	}

	private void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
