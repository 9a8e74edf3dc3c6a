/*
 * Adds privacy mode, motion sensitivity, alarm ring count, delay time and a serial/verify query to
 * the common Wi-Fi light handling of a camera light. The three settings methods send an 8-byte
 * payload of the 4-byte class SKU plus four setting bytes under one message type, and the delay
 * method uses another type. None of these send methods change local fields; ProcessQueryState
 * refreshes them from byte 48 onward of a state reply. ProcessCommonMsg closes query and settings
 * transactions, stores serial and verify strings, and passes other message types to the
 * superclass.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.ISceneApp;
import com.sdk.opple.wifi.imethod.IShowOpenClose;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

public class WifiCameraLight extends CommonWifiLight implements IShowOpenClose, ISceneApp {

	public static final int ULMSGTYPE_REQ_QUERYSERIAL = 57409536; //Level 2进入的序列号消息
	public static final int ULMSGTYPE_RES_QUERYSERIAL = 57475072; //Level 2进入的序列号消息
	
	/**
	 * Camera fields start at this index in the state reply.
	 */
	int offset = 48;
	/**
	 * 48 + 124 + 16 = 188; the state check below needs 188 - 124 = 64 bytes, up to the last
	 * four-byte read at 60..63.
	 */
	int total = offset+124+16;
	String Serial = "";
	String Verify = "";
	byte IR_Disable = 0;
	byte delaydisable = 0;
	byte RingBellNum = 0;
	byte sensitivity = 0;
	int TotalDelayTime = 0;
	protected String accessToken = null;

	String appkey = "YOUR_APP_KEY";
	String appsecret = "YOUR_APP_SECRET";
	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}
	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	/**
	 * 查询序列号
	 * @param callback
	 */
	public void SEND_QUERY_SERIAL(final IWifiMsgCallback callback){
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_QUERYSERIAL, null, 2, 3000, callback);
	}
	
	public String getSerial() {
		return Serial;
	}
	public void setSerial(String serial) {
		Serial = serial;
	}
	public String getVerify() {
		return Verify;
	}
	public void setVerify(String verify) {
		Verify = verify;
	}
	public String getAppkey() {
		return appkey;
	}
	
	public String getAppsecret() {
		return appsecret;
	}
	public byte getSensitivity() {
		return sensitivity;
	}
	
	public byte getIR_Disable() {
		return IR_Disable;
	}
	public void setIR_Disable(byte iR_Disable) {
		IR_Disable = iR_Disable;
	}

	public byte getRingBellNum() {
		return RingBellNum;
	}
	public void setRingBellNum(byte ringBellNum) {
		RingBellNum = ringBellNum;
	}
	public int getTotalDelayTime() {
		return TotalDelayTime;
	}
	public void setTotalDelayTime(int totalDelayTime) {
		TotalDelayTime = totalDelayTime;
	}
	public void setSensitivity(byte sensitivity) {
		this.sensitivity = sensitivity;
	}

	/**
	 * Needs 64 bytes to run the reads below. IR disable is at byte 48, delaydisable at 49, ring
	 * count at 50 and sensitivity at 51. The delay time is an int at 52..55, and further ints are
	 * read at 56..59 and 60..63.
	 */
	@Override
	public void ProcessQueryState(byte[] data, int transNum,IWifiMsgCallback callback) {
		if (data.length >= total - 124) {
			DeviceState SmartDeviceState = PackageAnalyzeUtil
					.getStateDeviceStateFromAcceptData(data);
			this.setState(SmartDeviceState);
			setIR_Disable(data[offset]);
			delaydisable = data[offset + 1];
			setRingBellNum(data[offset + 2]);
			setSensitivity(data[offset + 3]);
			setTotalDelayTime(ByteUtil.byteToInt(data, offset + 4));
			ByteUtil.byteToInt(data, offset + 8);
			ByteUtil.byteToInt(data, offset + 12);
		}
		// Same connect and broadcast handling as the other devices: the broadcast goes out only
		// when no callback is waiting.
		if (this.getIsConnect() == false) {
			this.setIsConnect(true);
			if(callback == null){
				Intent intent = new Intent();
				intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
				intent.putExtra("Mac", this.getMac());
				IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);							
			}
		}
		
		if (callback != null) {
			TransManger.RemoveItem(transNum);
			callback.onSucess();
		}
	}

	
	@Override
	public void ProcessCommonMsg(int msgtype, byte[] acceptData,int transNum,final IWifiMsgCallback call){
		switch (msgtype) {
		case ULMSGTYPE_RES_QUERYSERIAL:
			// The transaction is removed even when there is no callback.
			TransManger.RemoveItem(transNum);
			if (call != null) {
				// A missing or short reply is read as opcode 0xFF and ends in fail_normal.
				byte opcode = (acceptData != null && acceptData.length > 124) ? acceptData[124] : (byte)0xFF;
				// A success reply needs 125 + 10 + 8 = 143 bytes: a 10-byte serial from byte 125
				// and an 8-byte verify string from byte 135. Opcode 0 with a shorter reply falls
				// through to fail_normal.
				if(opcode == 0 && acceptData.length >= 125 + 10 + 8){							
					this.setSerial(ByteUtil.byteToString(acceptData, 125, 10));
					this.setVerify(ByteUtil.byteToString(acceptData, 125+10, 8));
					call.onSucess();
				}
				else if(opcode==0x0D || opcode==0x0E)
				{
					call.onFail_Content(IWifiMsgCallback.fail_camera_neterror);
				}
				else if(opcode==0x0F)
				{
					call.onFail_Content(IWifiMsgCallback.fail_camera_initialing);
				}
				else{
					call.onFail_Content(IWifiMsgCallback.fail_normal);
				}
			}
			break;
		// These two reply types only end the transaction and report success.
		case 53870592:
			TransManger.RemoveItem(transNum);
			if (call != null) {
				call.onSucess();
			}
			break;
		case 54919168:
			TransManger.RemoveItem(transNum);
			if (call != null) {
				call.onSucess();
			}		
			break;
		default:
			super.ProcessCommonMsg(msgtype, acceptData, transNum, call);
		}
	}

	/**
	 * 设置隐私模式
	 * 
	 * @param dis
	 * @param callback
	 */
	public void SEND_IR_DISABLE(byte dis,final IWifiMsgCallback callback) {
		int classsku = getClassSKU();
		byte[] msg = new byte[8];
		byte[] bsku = ByteUtil.intToByte(classsku);
		System.arraycopy(bsku, 0, msg, 0, 4);

		// The new value goes into byte 4; bytes 5..7 carry the fixed 2, 0x14, 2.
		msg[4] = dis;
		msg[5] = 2;
		msg[6] = 0x14;
		msg[7] = 2;
		FastPackageUtil.SEND_Common(this, 54853632, msg,
				2, 3000, callback);

	}

	/**
	 * 设置MOTION检测灵敏度
	 * 
	 * @param sens
	 * @param callback
	 */
	public void SEND_SENSITVITY(byte sens,final IWifiMsgCallback callback) {
		int classsku = getClassSKU();
		byte[] msg = new byte[8];
		byte[] bsku = ByteUtil.intToByte(classsku);
		System.arraycopy(bsku, 0, msg, 0, 4);

		// The sensitivity goes into byte 7, after the fixed 2, 2, 0x14.
		msg[4] = 2;
		msg[5] = 2;
		msg[6] = 0x14;
		msg[7] = sens;
		FastPackageUtil.SEND_Common(this, 54853632, msg,
				2, 3000, callback);
	}

	/**
	 * 报警时响铃次数
	 * 
	 * @param num
	 * @param callback
	 */
	public void SEND_RINGBELLNUM(byte num,final IWifiMsgCallback callback) {
		int classsku = getClassSKU();
		byte[] msg = new byte[8];
		byte[] bsku = ByteUtil.intToByte(classsku);
		System.arraycopy(bsku, 0, msg, 0, 4);

		// The ring count goes into byte 6, unlike the other two setters, which put 0x14 there.
		msg[4] = 2;
		msg[5] = 2;
		msg[6] = num;
		msg[7] = 2;
		FastPackageUtil.SEND_Common(this, 54853632, msg,
				2, 3000, callback);
	}

	/**
	 * Has no SKU prefix: the delay time fills bytes 0..3 and a zero int fills bytes 4..7.
	 * TotalDelayTime is not updated until the next state query.
	 */
	public void SEND_DELAYTIME(int time,final IWifiMsgCallback callback) {
		byte[] msg = new byte[8];
		byte[] btime = ByteUtil.intToByte(time);
		byte[] bzero = ByteUtil.intToByte(0);
		System.arraycopy(btime, 0, msg, 0, 4);
		System.arraycopy(bzero, 0, msg, 4, 4);
		FastPackageUtil.SEND_Common(this, 53805056, msg,
				2, 3000, callback);
	}
	
}
