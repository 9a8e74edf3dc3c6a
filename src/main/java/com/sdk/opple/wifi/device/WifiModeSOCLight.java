/*
 * Models a light with a second on/off channel. It sends that channel's one-byte open/close command
 * and reads the channel and the mode back from query replies. ProcessQueryState also sets the
 * connected flag and resolves any pending transaction, in the same way as the other Wi-Fi device
 * classes.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.IShowOpenClose;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

public class WifiModeSOCLight extends ModeWifiLight implements IShowOpenClose{	
	public static final int ULMSGTYPE_REQ_SECOPENCLOSE = 0x36A0000;
	public static final int ULMSGTYPE_RES_SECOPENCLOSE = 0x36B0000;
	
	int offset = 48;	
	/**
	 * total - 124 = 48 + 5 = 53 is the minimum reply length: one open/close byte at offset, then
	 * the mode starting at offset + 1.
	 */
	int total = offset + 124 + 5;
	
	byte SecOpclose;
	
	
	public byte getSecOpclose() {
		return SecOpclose;
	}
	public void setSecOpclose(byte secOpclose) {
		SecOpclose = secOpclose;
	}
	/**** 设置 ****/
	public void SEND_SECOPENCLOSE(byte openclose){
		byte[] msg = {openclose};
		FastPackageUtil.SEND_Common(this, WifiModeSOCLight.ULMSGTYPE_REQ_SECOPENCLOSE, msg,2,3000, null);
		// Cached right after sending, without waiting for a device reply.
		setSecOpclose(openclose);
	}
	
	/****接收设备主动返回数据 - 查询后属性返回***/
	public void ProcessQueryState(byte[]acceptData,int transNum,IWifiMsgCallback call){
		if (acceptData.length>=total-124){
			DeviceState SmartDeviceState = PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(acceptData);
			setState(SmartDeviceState);
			
			setSecOpclose(acceptData[offset]);
			setCurrent_mode(ByteUtil.byteToInt(acceptData,offset+1));		
		}		
		// A first unsolicited report (no callback) is broadcast with the MAC; a solicited one is
		// answered by the callback below.
		if (!getIsConnect()){			
			setIsConnect(true);		
			if (call ==null){
				Intent intent = new Intent();
			    intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
			    intent.putExtra("Mac", getMac());
			    IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);				
			}			
		}
		if (call!=null){			
			// Runs even if the reply was too short, so a pending request always completes.
			TransManger.RemoveItem(transNum);
			call.onSucess();
		}
		
	}	
}
