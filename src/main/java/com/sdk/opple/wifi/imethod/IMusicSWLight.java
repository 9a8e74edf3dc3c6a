/*
 * Declares the commands for a music switch light: the refresh and query calls take an
 * IWifiMsgCallback for the reply, while play, playback control, sleep and option-setting calls
 * take only their parameters.
 */
package com.sdk.opple.wifi.imethod;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.model.SleepPara;
import com.sdk.opple.wifi.model.WakeUpTimerPara;

public interface IMusicSWLight {
	public void SEND_PLAYMP3FILE(byte filetype, byte subfiletype, String filename);

	public void SEND_PLAYMP3CONTROL(byte control, short file_cmd, short file_ASwitch, short file_AVolmn);

	public void SEND_REFRESHMUSICLIST(IWifiMsgCallback call);
	
	public void SEND_QUERYSWSTATE(IWifiMsgCallback call);
	
	public void SEND_SLEEPBUTTON();
	
	public void SEND_QUERYFUNCOPT(IWifiMsgCallback call);
	
	public void SEND_SETFUNCOPT(SleepPara sleeppara,WakeUpTimerPara[] wakeuptimerpara);
	

}
