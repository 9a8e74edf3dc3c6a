/*
 * Models a Wi-Fi switch with delayed on/off. Delay settings and commands are forwarded to a
 * method_delay helper. An open/close request stores the requested value and sends it with the
 * caller's callback. The switch state is changed only when the matching reply reaches
 * ProcessCommonMsg, which applies the stored value. Query replies fill the delay fields, mark the
 * device connected and resolve any pending transaction.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.factory.method_delay;
import com.sdk.opple.wifi.imethod.IDelay;
import com.sdk.opple.wifi.imethod.IShowOpenClose;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

public class WifiSwitch extends CommonWifiLight implements IDelay,IShowOpenClose{		
	/**
	 * Open and close values for the switch byte; nothing in this class reads them.
	 */
	public final static int switch_open=0x01;
	public final static int switch_close=0x00;
	private method_delay methodDelay = new method_delay(this);
	/**
	 * Holds the last requested open/close value until the device's reply, when ProcessCommonMsg
	 * applies it.
	 */
	public byte tempopenclose;
	
	/*** 延时相关属性**/
	public int getSwitchstate() {
		return methodDelay.getSwitchstate();
	}
	public void setSwitchstate(int switchstate) {
		methodDelay.setSwitchstate(switchstate);			
	}	
	public int getDelaytime() {
		return methodDelay.getDelaytime();
	}
	public void setDelaytime(int delaytime) {
		methodDelay.setDelaytime(delaytime);
	}		
	public int getStarttime() {
		return methodDelay.getStarttime();
	}
	public void setStarttime(int starttime) {
		methodDelay.setStarttime(starttime);			
	}
	public byte getDisable_delay() {
		return methodDelay.getDisable_delay();
	}
	public void setDisable_delay(byte disable_delay) {
		methodDelay.setDisable_delay(disable_delay);			
	}
	/**自身特有的方法**/
	//延时,定时主要调用通用的，自身具体实现
	public void SEND_DELAYACTION(int switchstate,int delaytime)
	{
		methodDelay.SEND_DELAYACTION(switchstate, delaytime);		
	}	
	public void SEND_DELAY_DISABLE(byte disable,IWifiMsgCallback call)
	{
		methodDelay.SEND_DELAY_DISABLE(disable, call);
	}
	public void SEND_START_DELAY(int type,int delaytime,IWifiMsgCallback call)
	{
		methodDelay.SEND_START_DELAY(type, delaytime, call);		
	}	
	public void SEND_STOP_DELAY(IWifiMsgCallback call)
	{
		methodDelay.SEND_STOP_DELAY(call);
	}	
	public void SEND_DEVICEOPENCLOSE(byte openclose,IWifiMsgCallback call){
		byte[] msg = {openclose};
		tempopenclose = openclose;
		// Unlike the fan and SOC sends, the caller's callback goes with the request and local
		// state is left alone until the reply arrives.
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_OPENCLOSE, msg,2,5000, call);
	}
	
	/*** 接收设备主动返回数据 - 查询后属性返回***/
	public void ProcessQueryState(byte[]data,int transNum,IWifiMsgCallback callback){
		// At least 61 bytes are needed: delay time at 48, start time at 52, switch state at 56 and
		// the delay-disable byte at 60. All of them are stored in methodDelay through the setters
		// above.
		if (data.length>=61){
			DeviceState SmartDeviceState = PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(data);
			setState(SmartDeviceState);
			setDelaytime(ByteUtil.byteToInt(data,48));
			setStarttime(ByteUtil.byteToInt(data,52));
			setSwitchstate(ByteUtil.byteToInt(data,56));
			setDisable_delay(data[60]);		
		}		
		// A first report with no pending callback is broadcast with the MAC; a solicited one
		// completes through the callback below.
		if (!getIsConnect()){			
			setIsConnect(true);		
			if (callback ==null){
				Intent intent = new Intent();
			    intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
			    intent.putExtra("Mac", getMac());
			    IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);				
			}			
		}
		if (callback!=null){			
			// Completes the request even when the reply was too short to parse.
			TransManger.RemoveItem(transNum);
			callback.onSucess();
		}
	}
	
	/**** 接收设备主动返回数据 - 常规反馈 ****/
	public void ProcessCommonMsg(int msgtype,byte[] acceptData, int transNum, IWifiMsgCallback call){
		switch (msgtype) {
		  case ULMSGTYPE_RES_OPENCLOSE:
			  	// The reply's bytes are not read. The switch takes whatever tempopenclose holds,
			  	// which is the value from the most recent request.
			  	getState().setSwitch(tempopenclose);
				if (call!=null){					
					TransManger.RemoveItem(transNum);
					call.onSucess();
				}
			break;								
		}				
	}
}
