/*
 * Dispatches one received packet by the message type at offset 116. Search answers go to device
 * discovery, reports and pushes go to the device named by IDL/IDH at offsets 60 and 64, and every
 * other packet is matched to an open command through TransManger by the transaction number at
 * offset 104. This class ends check-OTA commands and commands without a device itself; for other
 * types the device receives the transaction number and the callback.
 */
package com.sdk.opple.wifi.adapter;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

import java.util.Arrays;

/**
 * Hands each received packet (decoded and checked by UDPUtil.acceptData) to its device.
 * Unsolicited packets carry transaction 0 and are sent plain (UDPUtil passes them raw): the device's
 * state report is 0x020F0000, its push message 0x02150000; both name the device by IDL/IDH.
 */
public class ReceiveManger {

	public static final int MSG_SEARCH_ACK = 0x02020000;
	public static final int MSG_ACTIVEREPORT = 0x020F0000;
	public static final int MSG_PUSH = 0x02150000;
	public static final int MSG_QUERYSTATE_ACK = 0x03100000;
	/** The cloud's answer to a firmware check (BaseDevice.SEND_CHECKOTA): the newest version @125. */
	public static final int MSG_CHECKOTA_ACK = 0x02110000;

	public static void getDataFromWifiAccDataPacket(byte[] data) {
		// Read first because a search answer is handled without any transaction lookup.
		int msgtype = ByteUtil.byteToIntUlMesType(data, 116);
		if (msgtype == MSG_SEARCH_ACK) {
			ProcessSearchAck(data);
			return;
		}
		int trans = ByteUtil.byteToInt(data, 104);
		// Looked up before the type check; for reports and pushes dev is replaced by the IDL/IDH
		// lookup.
		BaseDevice dev = TransManger.FindDevice(trans);
		IWifiMsgCallback callback = TransManger.FindCallback(trans);
		if (msgtype == MSG_ACTIVEREPORT || msgtype == MSG_PUSH) {
			dev = DeviceManger.getDeviceByIDLIDH(ByteUtil.byteToInt(data, 60), ByteUtil.byteToInt(data, 64));
			// Reports and pushes from a device that DeviceManger does not know are dropped.
			if (dev == null) {
				return;
			}
			if (msgtype == MSG_ACTIVEREPORT) {
				dev.ProcessActiveReport(data);
			} else {
				dev.ProcessPushMsg(data);
			}
			return;
		}
		if (dev == null) {
			// A command sent without a device (shake-hand, SoftAP): its answer ends it.
			if (callback != null) {
				TransManger.RemoveItem(trans);
				callback.onSucess();
			}
			return;
		}
		if (msgtype == MSG_CHECKOTA_ACK) {
			dev.setCloudverison(ByteUtil.byteToInt(data, 125));
			// A cloud version not above the installed one marks the device as latest: cloud 12
			// with device 12 gives true.
			dev.setisLatest(dev.getCloudverison() <= dev.getVersion());
			TransManger.RemoveItem(trans);
			if (callback != null) {
				callback.onSucess();
			}
		} else if (msgtype == MSG_QUERYSTATE_ACK) {
			// The device receives the payload after the ProtocalModel header, together with the
			// transaction number and the callback, and so takes over ending the command.
			dev.ProcessQueryState(Arrays.copyOfRange(data, ProtocalModel.HEADER_LEN, data.length), trans, callback);
		} else {
			dev.ProcessCommonMsg(msgtype, data, trans, callback);
		}
	}

	/** A search answer refreshes a known device, or is the device being linked. */
	private static void ProcessSearchAck(byte[] data) {
		// Answers shorter than 176 bytes are dropped before parsing.
		if (data.length < 176) {
			return;
		}
		BaseDevice dev = PackageAnalyzeUtil.getSmartDeviceFromAcceptData(data);
		// A device already known by its MAC is not handed to linking again.
		if (dev == null || DeviceManger.isSameDeviceByMac(dev)) {
			return;
		}
		// A new device becomes the one being linked only while IxvizoLink is linking and not
		// blocked.
		if (IxvizoLink.isContinue && !IxvizoLink.isBlocked) {
			IxvizoLink.setLinkingDev(dev);
		}
	}
}
