/*
 * Lists the ring names from carema_light_rings and checks the one matching the device's 1-based
 * ring number. On save it sends the chosen index plus one. When tag 1 returns, it broadcasts tag
 * 26 so the camera light screen refreshes, then closes.
 */
package com.renvinix.ixvizo.activity.spec;

import android.os.Bundle;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.ui.callback.RunActionSynch;
import com.ui.mode.ItemChoose;
import com.ui.page.ActivityBaseChoose;

public class ActivityCameraRingSelect extends ActivityBaseChoose {
	private WifiCameraLight wifiCameraLight;
	private int ringNumUi;
	@Override
	protected void initItem() {
		String[] datas=getResources().getStringArray(R.array.carema_light_rings);
		for (String data:datas) {
			itemChooses.add(new ItemChoose(data,false));
		}
	}

	@Override
	public void initData() {
		super.initData();
		if (deviceNotNull()) {
			wifiCameraLight= (WifiCameraLight) baseDevice;
			ringNumUi=wifiCameraLight.getRingBellNum();
		}
		// A ring number of zero or less, or one left unset because no device was found, falls back
		// to the first item.
		ringNumUi=ringNumUi<1?1:ringNumUi;
		// A ring number beyond the list leaves every item unchecked.
		if (itemChooses.size()>(ringNumUi-1)) {
			itemChooses.get(ringNumUi-1).setChecked(true);
		}
	}

	@Override
	protected void save(final int select) {
		sendSynchCmd(new RunActionSynch() {
			@Override
			public void run(IWifiMsgCallback callback) throws Exception {
				// List index 0 is sent as ring 1.
				wifiCameraLight.SEND_RINGBELLNUM((byte) (select+1),callback);
			}
		},1,true);

	}

	@Override
	public void cmdCallBack(int tag, Bundle b) {
		super.cmdCallBack(tag, b);
		if (tag==1) {
			sendDataChangeBroadcast(26,null);
			finish();
		}
	}
}
