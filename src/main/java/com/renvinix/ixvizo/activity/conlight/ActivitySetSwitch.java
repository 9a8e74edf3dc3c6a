/*
 * On/off control and the base of the other control screens. A user's toggle sends the switch
 * command with a callback tagged SWITCH. The answer, a timeout and a failure all end in showState,
 * so the switch always returns to the device's reported state.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.os.Bundle;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.CommonWifiLight;
import com.ui.callback.RunActionSynch;
import com.ui.view.CheckedView;

/** Control method 0x01: on/off. The switch shows the device's state once it answers. */
public class ActivitySetSwitch extends ActivityLightSet {

	private static final int SWITCH = 0x01;

	protected CheckedView mSwitch;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_switch);
	}

	@Override
	public void initView() {
		super.initView();
		mSwitch = (CheckedView) findViewById(R.id.lgt_switch);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		mSwitch.setOnCheckedChangeListener(new CheckedView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckedView view, final boolean checked) {
				// The listener also fires when showState calls setChecked, which is not a press;
				// only a user's toggle sends a command.
				if (view.isPressed()) {
					sendSynchCmd(new RunActionSynch() {
						@Override
						public void run(IWifiMsgCallback callback) throws Exception {
							((CommonWifiLight) baseDevice).SEND_DEVICEOPENCLOSE(checked ? (byte) 1 : (byte) 0, callback);
						}
					}, SWITCH, true);
				}
			}
		});
	}

	@Override
	protected void showState() {
		super.showState();
		// Only 1 shows as on.
		mSwitch.setChecked(baseDevice.getState().getSwitch() == 1);
	}

	@Override
	public void cmdCallBack(int tag, Bundle b) {
		super.cmdCallBack(tag, b);
		// Other tags pass through here untouched and are handled by subclasses after their super
		// call.
		if (tag == SWITCH) {
			showState();
		}
	}

	/** A command that got no answer leaves the controls as the device last said. */
	@Override
	public void onTimeout(int tag) {
		super.onTimeout(tag);
		showState();
	}

	@Override
	public void onFail(int tag, Bundle b) {
		super.onFail(tag, b);
		// A failed command also resets the controls to the device's reported state.
		showState();
	}
}
