/*
 * Extends the music light with a rhythm setting and a bind-status check. SEND_RYTHM sends the
 * class SKU plus the rhythm and caches the rhythm. ProcessQueryState reads state, rhythm and a
 * bind flag from a query reply, and it turns the bind flag into the outcome of the pending
 * callback. It stores a URL when the device reports it is not bound.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

public class WifiSpeakerLight_1003 extends MusicSWLight {
	private String url;
	int rhythm = 0;
	/*** 自己的属性**/
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getRhythm() {
		return rhythm;
	}
	public void setRhythm(int rhythm) {
		this.rhythm = rhythm;
	}
	/**** 自己的方法 ****/
	public void SEND_RYTHM(int rythm){
		int type = 0x3450000;
		// The 8-byte payload holds the class SKU in bytes 0..3 and the rhythm in bytes 4..7.
		byte [] msg = new byte[8];
		System.arraycopy(ByteUtil.intToByte(getClassSKU()), 0, msg, 0, 4);
		System.arraycopy(ByteUtil.intToByte(rythm), 0, msg, 4, 4);
		FastPackageUtil.SEND_Common(this, type, msg,2,3000,null);
		setRhythm(rythm);
	}		
	/*** 接收设备主动返回数据 - 查询后属性返回***/
	public void ProcessQueryState(byte[] data, int transNum,IWifiMsgCallback callback){
		// Replies shorter than 56 bytes are dropped entirely: no state update, no callback and no
		// connect broadcast.
		if (data.length>=56){			
			DeviceState mSmartDeviceState = PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(data);
			setState(mSmartDeviceState);		
			// The values at 40 and 44 are read but discarded.
			ByteUtil.byteToInt(data,40);//mastervasion		
			ByteUtil.byteToInt(data,44);//slavevasion 
			int rythm = ByteUtil.byteToInt(data,48);
			setRhythm(rythm);
			int bindflag = ByteUtil.byteToInt(data,52);
			if (callback!=null){
				TransManger.RemoveItem(transNum);
				// bindflag selects the result. 0 stores the text from byte 56 to the end as the
				// URL and reports not-bound. 1 succeeds. 255 reports that binding is in progress.
				// Any other value gives a normal failure.
				switch(bindflag){
				case 0:
					String tempurl = ByteUtil.byteToString(data,56,data.length-56);
					setUrl(tempurl);
					callback.onFail_Content(IWifiMsgCallback.fail_xiaowei_notbind);
					break;
				case 1:
					callback.onSucess();
					break;
				case 255:
					callback.onFail_Content(IWifiMsgCallback.fail_xiaowei_binding);
					break;
				default:
					callback.onFail_Content(IWifiMsgCallback.fail_normal);	
				}										
			}
			// This runs after the callback, so a solicited reply resolves the request before the
			// connected flag is set.
			if (!getIsConnect()){			
				setIsConnect(true);		
				if (callback ==null){
					Intent intent = new Intent();
				    intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
				    intent.putExtra("Mac", getMac());
				    IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);				
				}			
			}			
		}
	}	
}
