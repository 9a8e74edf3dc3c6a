/*
 * Declares the calls common to all device classes: SEND_ methods that issue commands, some
 * reporting through a callback, and ProcessQueryState, which receives a state block that the
 * subclasses shown read for their own bytes before passing it to super.
 */
package com.sdk.opple.wifi.imethod;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

/** The commands every device answers. */
public interface IBaseDevice {
	void SEND_CHECKOTA(IWifiMsgCallback call);

	void SEND_STARTOTA();

	void SEND_ALTERDEVICEINFORMATION(String name, IWifiMsgCallback callback);

	void SEND_BINDDEVICE();

	void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback);

	void SEND_REFRESH();

	void SEND_CALLSTATE(byte[] state);

	void SEND_CHANGEPWD(IWifiMsgCallback callback);

	void SEND_QUERYDEVICESTATE(IWifiMsgCallback call);

	void SEND_RESET(IWifiMsgCallback callback);

	void SEND_REMOVEDEVICE();
}
