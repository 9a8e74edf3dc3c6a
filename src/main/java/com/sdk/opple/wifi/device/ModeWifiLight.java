/*
 * Adds the light's current mode to the query handling of CommonWifiLight: a reply long enough to
 * hold the mode updates current_mode before the common state processing runs.
 */
package com.sdk.opple.wifi.device;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;

/**
 * Light with a current mode. The mode is an int at byte 48 of the state block, where the mode
 * subclasses (WifiModeFanLight) read it too.
 */
public class ModeWifiLight extends CommonWifiLight {
	int current_mode = 0;

	public int getCurrent_mode() {
		return current_mode;
	}

	public void setCurrent_mode(int current_mode) {
		this.current_mode = current_mode;
	}

	/*** 接收设备主动返回数据 - 查询后属性返回 ***/
	@Override
	public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
		// 48 + 4 requires the whole 4-byte int; a shorter reply keeps the previous mode.
		if (data.length >= 48 + 4) {
			setCurrent_mode(ByteUtil.byteToInt(data, 48));
		}
		// super runs last, so the mode is already set when its callback or broadcast fires.
		super.ProcessQueryState(data, transNum, callback);
	}
}
