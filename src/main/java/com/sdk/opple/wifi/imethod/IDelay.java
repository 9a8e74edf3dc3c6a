/*
 * Declares the delay values and commands a device exposes. method_delay has methods with the same
 * signatures, so an implementing device can hand each call on to one such object.
 */
package com.sdk.opple.wifi.imethod;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

/** A device with a delayed switch action (see factory.method_delay). */
public interface IDelay {
	int getSwitchstate();

	void setSwitchstate(int switchstate);

	int getDelaytime();

	void setDelaytime(int delaytime);

	int getStarttime();

	void setStarttime(int starttime);

	byte getDisable_delay();

	void setDisable_delay(byte disable_delay);

	void SEND_DELAYACTION(int switchstate, int delaytime);

	void SEND_DELAY_DISABLE(byte disable, IWifiMsgCallback call);

	void SEND_START_DELAY(int type, int delaytime, IWifiMsgCallback call);

	void SEND_STOP_DELAY(IWifiMsgCallback call);
}
