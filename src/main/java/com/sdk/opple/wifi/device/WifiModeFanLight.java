/*
 * Models a fan-plus-light Wi-Fi device: it sends one-byte fan on/off and speed commands, and it
 * parses the device's query replies into light, fan and delay state. Delay state and the fan timer
 * list are held by the method_delay and method_fan_timer helpers, and this class's accessors
 * forward to them. Incoming replies come through two paths. ProcessQueryState fills state from a
 * status report, marks the device connected and resolves any pending transaction. ProcessCommonMsg
 * handles the timer-list reply.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.factory.method_delay;
import com.sdk.opple.wifi.factory.method_fan_timer;
import com.sdk.opple.wifi.imethod.IDelay;
import com.sdk.opple.wifi.imethod.IFanTimer;
import com.sdk.opple.wifi.imethod.IShowOpenClose;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.model.Timer_Info;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

import java.util.List;

public class WifiModeFanLight extends ModeWifiLight implements IDelay,IFanTimer,IShowOpenClose {
	/**
	 * Request and response message-type pairs for fan on/off and fan speed; only the two request
	 * codes are sent from this class.
	 */
	public static final int ULMSGTYPE_REQ_FANOPENCLOSE = 0x3660000;
	public static final int ULMSGTYPE_RES_FANOPENCLOSE = 0x3670000;
	public static final int ULMSGTYPE_REQ_FANSPEED = 0x3680000;
	public static final int ULMSGTYPE_RES_FANSPEED = 0x3690000;
	
	/**
	 * Index where the fan-specific fields start in a query reply; every read in ProcessQueryState
	 * is relative to it.
	 */
	int offset = 48;
	/**
	 * The minimum reply length checked is totallength - 124 = 48 + 19 = 67 bytes, just enough to
	 * read the last field at offset + 18 = 66.
	 */
	int totallength = offset+124 + 19;
	
	/**
	 * Delay and fan-timer state live in these helpers, not in this class, so values parsed in
	 * ProcessQueryState end up stored there through the forwarding setters.
	 */
	private method_delay methodDelay = new method_delay(this);
	private method_fan_timer methodFantimer = new method_fan_timer(this);
	/**
	 * Cached fan values are off (0) and speed 1 until a query reply or a send overwrites them.
	 */
	byte fanopenclose = 0;	
	byte fanspeed = 1;
	
	/**** 设置 ****/
	public void SEND_FANOPENCLOSE(byte fanopenclose){
		byte [] msg = {fanopenclose};
		FastPackageUtil.SEND_Common(this, WifiModeFanLight.ULMSGTYPE_REQ_FANOPENCLOSE, msg,2,3000, null);		
		// The cache is updated right after sending and not on a reply (no callback is passed), so
		// it shows the requested value even if the device never confirms.
		setFanopenclose(fanopenclose);

	}
	public void SEND_FANSPEED(byte fspeed){
		byte[] msg = {fspeed};
		FastPackageUtil.SEND_Common(this, WifiModeFanLight.ULMSGTYPE_REQ_FANSPEED, msg,2,3000, null);
		// Same as the on/off send: the speed is cached optimistically.
		setFanspeed(fspeed);
	}	
	
	/****接收设备主动返回数据 - 查询后属性返回***/
	public void ProcessQueryState(byte[]acceptData,int transNum,IWifiMsgCallback call){
		if (acceptData.length>=totallength-124){
			DeviceState SmartDeviceState = PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(acceptData);
			setState(SmartDeviceState);
			// Reply layout from offset 48: mode at 48, fan on/off byte at 52, speed byte at 53,
			// delay time at 54, start time at 58, switch state at 62 and the delay-disable byte at
			// 66.
			setCurrent_mode(ByteUtil.byteToInt(acceptData,this.offset));
			
			setFanopenclose(acceptData[this.offset+4]);
			setFanspeed(acceptData[this.offset+5]);
			
			setDelaytime(ByteUtil.byteToInt(acceptData,this.offset+6));
			setStarttime(ByteUtil.byteToInt(acceptData,this.offset+10));
			setSwitchstate(ByteUtil.byteToInt(acceptData,this.offset+14));
			setDisable_delay(acceptData[this.offset+18]);
		}		
		// The first report while disconnected marks the device connected. Only an unsolicited
		// report (no callback) is announced, by a local broadcast that carries the MAC; a pending
		// request is told through its callback instead.
		if (!getIsConnect()){			
			setIsConnect(true);		
			if (call ==null){
				Intent intent = new Intent();
			    intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
			    intent.putExtra("Mac", getMac());
			    IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);				
			}			
		}
		// The transaction is cleared and success is reported even when the reply was too short to
		// parse.
		if (call!=null){			
			TransManger.RemoveItem(transNum);
			call.onSucess();
		}
	}

	/**** 接收设备主动返回数据 - 常规反馈 ****/
	public void ProcessCommonMsg(int msgtype,byte[] acceptData, int transNum, IWifiMsgCallback call){
		switch (msgtype) {
		  // Timer-list reply: 45 bytes are copied from index 125, so at least 170 bytes are
		  // needed. Other message types are ignored here.
		  case 0x4220000:
				byte[] timeb = new byte[45]; 
				if (acceptData.length >= 125 + timeb.length){
					System.arraycopy(acceptData, 125,timeb, 0, 45);
					setFANTimerInfo(Timer_Info.getTimerListFromByte(timeb));
				}
				// Success fires even when the timer bytes were missing and the list was left
				// unchanged.
				if (call!=null){					
					TransManger.RemoveItem(transNum);
					call.onSucess();
				}
			break;
		}				
	}	
	
	/***自身特有的方法***/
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

	/*** 延时相关属性**/
	public int getSwitchstate()
	{
		return methodDelay.getSwitchstate();
	}

	public void setSwitchstate(int switchstate)
	{
		methodDelay.setSwitchstate(switchstate);
	}
	
	public int getDelaytime()
	{
		return methodDelay.getDelaytime();
	}
	
	public void setDelaytime(int delaytime)
	{
		methodDelay.setDelaytime(delaytime);
	}	
	
	public int getStarttime()
	{
		return methodDelay.getStarttime();
	}

	public void setStarttime(int starttime)
	{
		methodDelay.setStarttime(starttime);
	}	

	public byte getDisable_delay() {
		return methodDelay.getDisable_delay();
	}
	public void setDisable_delay(byte disable_delay) {
		methodDelay.setDisable_delay(disable_delay);
	}		
	
	/***定时***/
	public void SEND_FAN_SETTIMER(IWifiMsgCallback call){
		methodFantimer.SEND_FAN_SETTIMER(call);
	}
	public void SEND_FAN_QUERYTIMER(IWifiMsgCallback call){
		methodFantimer.SEND_FAN_QUERYTIMER(call);
	}	
	public List<Timer_Info> getFANTimerInfo() {
		return methodFantimer.getFANTimerInfo();
	}
	public void setFANTimerInfo(List<Timer_Info> tlist) {
		methodFantimer.setFANTimerInfo(tlist);			
	}
	public boolean isFANcanAdd() {
		return methodFantimer.isFANcanAdd();
	}
	public void addFANTimer(Timer_Info t,IWifiMsgCallback call) {
			methodFantimer.addFANTimer(t, call);
	}
	public void editFANTimer(int position,Timer_Info t,IWifiMsgCallback call) {
			methodFantimer.editFANTimer(position, t, call);
	}
	public void removeFANTimer(int position,IWifiMsgCallback call) {
		methodFantimer.removeFANTimer(position, call);		
	}

	/***风扇相关属性***/
	public byte getFanopenclose() {
		return fanopenclose;
	}
	public void setFanopenclose(byte fanopenclose) {
		this.fanopenclose = fanopenclose;
	}
	public byte getFanspeed() {
		return fanspeed;
	}
	public void setFanspeed(byte fanspeed) {
		this.fanspeed = fanspeed;
	}	
	
}
