/*
 * A desk lamp screen that adds an arm light, with its own switch and brightness bar, to the
 * color-temperature screen. initCompent loads the arm state from the device, and onStart lays out
 * the arm container as open or closed. The switch sends the second open/close command only on user
 * taps, but it lays out the container again on every change. Brightness is offset by 10: device
 * brightness b shows as progress max(b-10,0), and progress p is sent as min(p+10,255). So
 * brightness 60 shows as 50, and progress 50 sends 60.
 */
package com.renvinix.ixvizo.activity.spec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.device.WifiDesklamp_0061;
import com.ui.view.CheckedView;
import com.renvinix.ixvizo.activity.conlight.ActivitySetCt;
import com.renvinix.ixvizo.listener.LgtSeekBarListener;

public class ActivityWifiDesklamp_0061 extends ActivitySetCt {
	private CheckedView armSwitch;
	private SeekBar  armBrightBar;
	private View armContainer;
	private WifiDesklamp_0061 wifiDesklamp0061;
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_desklamp_0061);
	}

	@Override
	public void initView() {
		super.initView();
		armSwitch = (CheckedView) findViewById(R.id.arm_switch);
		armBrightBar = (SeekBar) findViewById(R.id.arm_bright_bar);
		armContainer = (ViewGroup) armBrightBar.getParent();
		armBrightBar.setPadding(15, 0, 15, 0);
	}

	@Override
	public void initData() {
		super.initData();
		if (deviceNotNull()) {
			if (baseDevice instanceof  WifiDesklamp_0061) {
				wifiDesklamp0061= (WifiDesklamp_0061) baseDevice;
				// The widgets are filled only when the device really is this desk lamp model.
				initCompent();
			}

		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		armSwitch.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckedView view, boolean checked) {
				if (view.isPressed()) {
					wifiDesklamp0061.SEND_SECOND_OPENCLOSE(checked?(byte)1: (byte) 0);
				}
				dyLayout(armContainer, checked, false);
			}
		});

		armBrightBar.setOnSeekBarChangeListener(new LgtSeekBarListener() {
			@Override
			public void triggerCmd(int progress) {
				// Capping at 255 before the cast keeps the value within one unsigned byte.
				wifiDesklamp0061.SEND_SECOND_BRIGHT((byte)Math.min(progress+10,255));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		final boolean armOpen=wifiDesklamp0061.getSecond_openclose()==1;
		dyLayout(armContainer, armOpen, true);
	}

	private void initCompent() {
		final boolean armOpen=wifiDesklamp0061.getSecond_openclose()==1;
		armSwitch.setChecked(armOpen);
		final int secondBright=wifiDesklamp0061.getSecone_bright();
		// Device brightness below 10 shows as progress 0, not a negative value.
		armBrightBar.setProgress(Math.max(secondBright-10,0));
	}
}
