/*
 * Declares the fan-timer operations of a device: sending and querying its timers with a callback
 * for the answer, reading or replacing the kept Timer_Info list, and adding, editing or removing
 * one entry by position.
 */
package com.sdk.opple.wifi.imethod;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.model.Timer_Info;

import java.util.List;

/** A device with fan timers (see factory.method_fan_timer). */
public interface IFanTimer {
	void SEND_FAN_SETTIMER(IWifiMsgCallback call);

	void SEND_FAN_QUERYTIMER(IWifiMsgCallback call);

	List<Timer_Info> getFANTimerInfo();

	void setFANTimerInfo(List<Timer_Info> tlist);

	boolean isFANcanAdd();

	void addFANTimer(Timer_Info t, IWifiMsgCallback call);

	void editFANTimer(int position, Timer_Info t, IWifiMsgCallback call);

	void removeFANTimer(int position, IWifiMsgCallback call);
}
