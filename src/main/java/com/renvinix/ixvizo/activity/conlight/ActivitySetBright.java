/*
 * On/off and brightness control. A seek-bar progress p sends brightness p+10, capped at 255, and
 * showState maps a reported brightness b back to progress b-10, floored at 0. For example,
 * progress 100 sends 110, and a reported 5 shows as progress 0.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.widget.SeekBar;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.listener.LgtSeekBarListener;
import com.sdk.opple.wifi.imethod.ILight;

/** Control method 0x03: on/off and brightness (10..255, as the desk lamp's arm light). */
public class ActivitySetBright extends ActivitySetSwitch {

	protected SeekBar mBrightBar;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_bright);
	}

	@Override
	public void initView() {
		super.initView();
		mBrightBar = (SeekBar) findViewById(R.id.bright_bar);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mBrightBar.setOnSeekBarChangeListener(new LgtSeekBarListener() {
			@Override
			public void triggerCmd(int progress) {
				((ILight) baseDevice).SEND_DEVICEADJUSTBRIGHT((byte) Math.min(progress + 10, 255));
			}
		});
	}

	@Override
	protected void showState() {
		super.showState();
		// The reverse mapping is floored at 0, so a reported brightness below 10 puts the bar at
		// its start.
		mBrightBar.setProgress(Math.max(baseDevice.getState().getBright() - 10, 0));
	}
}
