/*
 * Adds a second on/off channel to the common Wi-Fi light handling of a two-switch device.
 * SEND_SECONDOPENCLOSE sends the channel command and records the requested state at once.
 * ProcessQueryState later overwrites that state from byte 48 of a state reply. getSecondName picks
 * the display label for the second channel from the class SKU.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.IShowOpenClose;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

public class TwoSwitchDevice extends CommonWifiLight implements IShowOpenClose{

	public static final int ULMSGTYPE_REQ_QUERYSERIAL = 57409536; //Level 2进入的序列号消息
	public static final int ULMSGTYPE_RES_QUERYSERIAL = 57475072; //Level 2进入的序列号消息
	
	private byte isSecondOpen = (byte)0x00; 
	private String secondName;
	
	public byte getIsSecondOpen() {
		return isSecondOpen;
	}

	public void setIsSecondOpen(byte isSecondOpen) {
		this.isSecondOpen = isSecondOpen;
	}
	
	/**
	 * Sends the one-byte state with a 3000 ms wait and no callback, then stores it immediately.
	 * The getter therefore shows the requested value, not a confirmed one, until the next state
	 * reply replaces it.
	 */
	public void SEND_SECONDOPENCLOSE(byte openclose) {
		byte[] msg =  {openclose};
		FastPackageUtil.SEND_Common(TwoSwitchDevice.this, 53542912, msg, 2, 3000,null);
		setIsSecondOpen(openclose);
	}

	/**
	 * 查询序列号
	 * @param callback
	 */
	public void SEND_QUERY_SERIAL(final IWifiMsgCallback callback){
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_QUERYSERIAL, null, 2, 3000, callback);
	}
	
	public void setScondName(String name)
	{
		secondName = name; 
	}
	/**
	 * The label depends only on getClassSKU, not on the secondName field. For example, 1114135
	 * gives "音响开关", while listed-empty and unmatched SKUs both give "".
	 */
	public String getSecondName()
	{
		String name = "";
		switch (getClassSKU()) {
		case 1114133:
		case 1114143:
		case 1114148:
		case 1114152:
		case 1114165:
		case 1114169:
			name = "";
			break;
		case 1114134:
		case 1114144:
		case 1114149:
		case 1114166:
		case 1114170:
			name = "夜灯开关";
			break;
		case 1114135:
		case 1114145:
		case 1114150:
		case 1114167:
		case 1114171:
			name = "音响开关";
			break;
		case 1114136:
		case 1114146:
		case 1114151:
		case 1114168:
		case 1114172:
			name = "安防开关";
			break;
		default:
			name = "";
			break;
		}
		return name;
	}
	
	@Override
	public void ProcessQueryState(byte[] data,int transNum,final IWifiMsgCallback callback) {
		// 37 + 12 = 49 bytes is the minimum that makes index 48 readable. Shorter replies skip the
		// state update but still run the connect and callback handling below.
		if (data.length >= 37 + 12) {
			DeviceState SmartDeviceState = PackageAnalyzeUtil
					.getStateDeviceStateFromAcceptData(data);
			this.setState(SmartDeviceState);
            setIsSecondOpen(data[48]);
		}
		// The first reply while disconnected marks the device connected. It broadcasts the MAC
		// only when there is no callback, that is, for a reply nobody requested.
		if (getIsConnect() == false)
		{
			this.setIsConnect(true);
			if(callback == null)
			{
				Intent intent = new Intent();
				intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
				intent.putExtra("Mac", getMac());
				IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);						
			}
		}
		// The transaction is removed before onSucess so that its 3000 ms timeout cannot also fire.
		if (callback != null) {
			TransManger.RemoveItem(transNum);
			callback.onSucess();
		}		
	}
	

}
