/*
 * Adds colour temperature to the brightness screen. A progress p sends p+2700 K, and showState
 * sets the progress to the reported value minus 2700, floored at 0. For example, progress 1300
 * sends 4000 K.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.widget.SeekBar;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.listener.LgtSeekBarListener;
import com.sdk.opple.wifi.imethod.ILight;

/** Control method 0x07: adds the colour temperature, 2700..6500 K. */
public class ActivitySetCt extends ActivitySetBright {

	private static final int MIN_CCT = 2700;

	protected SeekBar mCtBar;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_ct);
	}

	@Override
	public void initView() {
		super.initView();
		mCtBar = (SeekBar) findViewById(R.id.ct_bar);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mCtBar.setOnSeekBarChangeListener(new LgtSeekBarListener() {
			@Override
			public void triggerCmd(int progress) {
				((ILight) baseDevice).SEND_DEVICEADJUSTCOLORTEMPERATURE((short) (progress + MIN_CCT));
			}
		});
	}

	@Override
	protected void showState() {
		super.showState();
		// Reports below 2700 K place the bar at its start.
		mCtBar.setProgress(Math.max(baseDevice.getState().getCct() - MIN_CCT, 0));
	}
}
