/*
 * Sends on/off, brightness, colour-temperature and colour commands to a Wi-Fi light and applies
 * the device's answers to its DeviceState. Each SEND_ method keeps the value it sent in a field.
 * When the matching answer type arrives, ProcessCommonMsg copies that kept value into the state,
 * so the state changes only after the device confirms it. ProcessQueryState instead takes the
 * whole state from a query reply and marks the device connected.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.ILight;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

/**
 * Plain Wi-Fi light: on/off, brightness, colour temperature and colour. Also the default class
 * for an unknown SKU and the base of the switch, gateway and camera-light classes.
 */
public class CommonWifiLight extends BaseWifiDevice implements ILight {
	/*
	 * Message types (request T, answer T + 0x10000). On/off is the one the code already uses
	 * (0x03110000, see WifiSwitch). Brightness, colour temperature and colour have no type in the
	 * code, so they take free numbers next to it: 0x0313 brightness; 0x0315 is skipped because the
	 * BLE-mesh panel already sends 0x0315 with another meaning (BLEPanel_0302, msgtype 789);
	 * 0x0317 colour temperature; 0x0319 colour.
	 */
	public static final int ULMSGTYPE_REQ_OPENCLOSE = 0x03110000;
	public static final int ULMSGTYPE_RES_OPENCLOSE = 0x03120000;
	public static final int ULMSGTYPE_REQ_BRIGHT = 0x03130000;
	public static final int ULMSGTYPE_RES_BRIGHT = 0x03140000;
	public static final int ULMSGTYPE_REQ_CCT = 0x03170000;
	public static final int ULMSGTYPE_RES_CCT = 0x03180000;
	public static final int ULMSGTYPE_REQ_COLOR = 0x03190000;
	public static final int ULMSGTYPE_RES_COLOR = 0x031A0000;

	/** Values sent last; stored into the state when the device acknowledges them. */
	private byte sentOpenClose;
	private byte sentBright;
	private short sentCct;
	private byte sentRed;
	private byte sentGreen;
	private byte sentBlue;

	/*
	 * The 1-arg form goes through the 2-arg one, so a subclass that overrides the 2-arg form and
	 * keeps its own pending value (WifiSwitch.tempopenclose, read by its own 0x03120000 handler)
	 * sees both forms.
	 */
	@Override
	public void SEND_DEVICEOPENCLOSE(byte openclose) {
		SEND_DEVICEOPENCLOSE(openclose, null);
	}

	public void SEND_DEVICEOPENCLOSE(byte openclose, IWifiMsgCallback call) {
		byte[] msg = {openclose};
		// Only the latest value is kept: if two commands go out before the first answer, both
		// answers apply the second value.
		sentOpenClose = openclose;
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_OPENCLOSE, msg, 2, 5000, call);
	}

	@Override
	public void SEND_DEVICEADJUSTBRIGHT(byte bright) {
		byte[] msg = {bright};
		sentBright = bright;
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_BRIGHT, msg, 2, 3000, null);
	}

	@Override
	public void SEND_DEVICEADJUSTCOLORTEMPERATURE(short cct) {
		byte[] msg = ByteUtil.shortToByte(cct);
		sentCct = cct;
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_CCT, msg, 2, 3000, null);
	}

	@Override
	public void SEND_ADJUSTDEVICECOLOR(byte red, byte green, byte blue) {
		byte[] msg = {red, green, blue};
		sentRed = red;
		sentGreen = green;
		sentBlue = blue;
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_COLOR, msg, 2, 3000, null);
	}

	/*** 接收设备主动返回数据 - 查询后属性返回 ***/
	@Override
	public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
		// A reply shorter than the 40-byte state block leaves the state as it was but still counts
		// as proof that the device is online.
		if (data.length >= 40) {
			DeviceState SmartDeviceState = PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(data);
			setState(SmartDeviceState);
		}
		// WIFI_BROADCAST_ACTIVEREPORT with the MAC is sent only on the change from offline to
		// online, and only for an unsolicited report with no callback; a reply to a query is
		// reported through its callback instead.
		if (!getIsConnect()) {
			setIsConnect(true);
			if (callback == null) {
				Intent intent = new Intent();
				intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
				intent.putExtra("Mac", getMac());
				IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
			}
		}
		if (callback != null) {
			TransManger.RemoveItem(transNum);
			callback.onSucess();
		}
	}

	/**** 接收设备主动返回数据 - 常规反馈 ****/
	@Override
	public void ProcessCommonMsg(int msgtype, byte[] acceptData, int transNum, IWifiMsgCallback call) {
		switch (msgtype) {
		case ULMSGTYPE_RES_OPENCLOSE:
			getState().setSwitch(sentOpenClose);
			break;
		case ULMSGTYPE_RES_BRIGHT:
			// Masking keeps values from 128 to 255 positive: a sent byte 0xC8 is -56 as a byte but
			// is stored as 200.
			getState().setBright((short) (sentBright & 0xFF));
			break;
		case ULMSGTYPE_RES_CCT:
			getState().setCct(sentCct);
			break;
		case ULMSGTYPE_RES_COLOR:
			getState().setRedColor((short) (sentRed & 0xFF));
			getState().setGreenColor((short) (sentGreen & 0xFF));
			getState().setBlueColor((short) (sentBlue & 0xFF));
			break;
		default:
			// An answer type this class does not know returns before RemoveItem, so its
			// transaction and callback stay pending.
			return;
		}
		TransManger.RemoveItem(transNum);
		if (call != null) {
			call.onSucess();
		}
	}
}
