/*
 * Sends one command per drag: nothing while the thumb moves, then triggerCmd with the final
 * progress when the touch ends.
 */
package com.renvinix.ixvizo.listener;

import android.widget.SeekBar;

/** A seek bar that sends its command once, when the finger lifts, with the progress reached. */
public abstract class LgtSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public abstract void triggerCmd(int progress);

	/**
	 * Left empty, so mid-drag changes and programmatic setProgress calls never send a command.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		triggerCmd(seekBar.getProgress());
	}
}
