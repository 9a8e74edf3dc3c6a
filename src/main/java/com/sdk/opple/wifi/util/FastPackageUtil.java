/*
 * Every send method follows the same path: register a transaction with a timeout, build the
 * plaintext packet with ProtocalModel, encode it with EncryptionUtil_New, then pass the local
 * copy, the cloud copy or both to ThreadPoolSendMsgUtil. The methods differ only in which copies
 * they make, which password they use and where the local copy goes.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.service.WifiService;

/**
 * Builds, encodes, registers and sends one command (see BaseDevice.SEND_SEARCH and SEND_STARTOTA_NEW
 * for the steps written out). The transaction is registered even without a callback, so that the
 * answer finds its device and key; it is dropped after the timeout, with onTimeout when a callback waits.
 */
public class FastPackageUtil {

	private static final String BROADCAST_ADDRESS = "255.255.255.255";

	/**
	 * A host override set in IxvizoApplication replaces the limited broadcast address, both for
	 * broadcasts and for sends without a device.
	 */
	private static String broadcastAddress() {
		String host = IxvizoApplication.getHostOverride();
		return host != null ? host : BROADCAST_ADDRESS;
	}

	/**
	 * The timeout task removes the entry and then calls onTimeout when there is a callback.
	 * Without WifiService.TransHandler no timeout is scheduled, so this method neither removes the
	 * entry nor calls onTimeout. The returned number is the one written into the packet header.
	 */
	private static int register(BaseDevice dev, final IWifiMsgCallback callback, int timeout) {
		final int trans = TransManger.GetTransNum();
		Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				TransManger.RemoveItem(trans);
				if (callback != null) {
					callback.onTimeout();
				}
			}
		};
		TransManger.AddItem(trans, callback, dev, timeoutTask);
		if (WifiService.TransHandler != null) {
			WifiService.TransHandler.postDelayed(timeoutTask, timeout);
		}
		return trans;
	}

	private static byte[] raw(int trans, int idl, int msgtype, byte[] msg) {
		// The user id is read from the stored settings on every send.
		return new ProtocalModel().getPackage(trans, IxvizoApplication.getSPU().getUserID(), idl, msgtype, msg);
	}

	/** Returns the transaction number, for a caller that ends the transaction itself. */
	public static int SEND_Common(BaseDevice dev, int msgtype, byte[] msg, int times, int timeout, IWifiMsgCallback callback) {
		// With dev null, the packet goes to the broadcast address with IDL 0 and an unencoded
		// body, while the cloud copy still gets the cloud layer.
		int trans = register(dev, callback, timeout);
		byte[] local = EncryptionUtil_New.EnCodeLocal(raw(trans, dev == null ? 0 : dev.getIDL(), msgtype, msg),
				dev == null ? null : dev.getLocalPWD());
		// The cloud copy is the local one with the cloud layer added, so the CRC is computed once
		// for both copies.
		byte[] cloud = EncryptionUtil_New.EnCodeCloud(local, IxvizoApplication.getSPU().getPWDcloud());
		new ThreadPoolSendMsgUtil(times, local, dev == null ? broadcastAddress() : dev.getLocalIP(), cloud).SendWifiMsg();
		return trans;
	}

	/** Local network only, body not encoded (a device that lost its key, e.g. a reset). */
	public static void SEND_LocalOnly_NOPWD(BaseDevice dev, int msgtype, byte[] msg, int times, int timeout, IWifiMsgCallback callback) {
		// dev must not be null, since its IDL and IP are read directly. No cloud copy is made.
		int trans = register(dev, callback, timeout);
		byte[] local = EncryptionUtil_New.EnCodeLocal(raw(trans, dev.getIDL(), msgtype, msg), null);
		new ThreadPoolSendMsgUtil(times, local, dev.getLocalIP(), null).SendWifiMsg();
	}

	/** Through the cloud relay only; without a device, idl and localpwd stand for it. */
	public static void SEND_CloudOnly(BaseDevice dev, int msgtype, byte[] msg, int times, int timeout, IWifiMsgCallback callback,
			int idl, byte[] localpwd) {
		// With dev null, idl and localpwd take its place, and the local destination is null, so
		// only the cloud copy is sent.
		int trans = register(dev, callback, timeout);
		byte[] local = EncryptionUtil_New.EnCodeLocal(raw(trans, dev == null ? idl : dev.getIDL(), msgtype, msg),
				dev == null ? localpwd : dev.getLocalPWD());
		byte[] cloud = EncryptionUtil_New.EnCodeCloud(local, IxvizoApplication.getSPU().getPWDcloud());
		new ThreadPoolSendMsgUtil(times, null, null, cloud).SendWifiMsg();
	}

	/** A broadcast on the local network with transaction 0 (the device search). */
	public static void SEND_BroadCast(int msgtype, byte[] msg, int times) {
		// Not registered: no callback, no timeout, and transaction 0 in the header.
		byte[] local = EncryptionUtil_New.EnCodeLocal(raw(0, 0, msgtype, msg), null);
		new ThreadPoolSendMsgUtil(times, local, broadcastAddress(), null).SendWifiMsg();
	}

	/**
	 * Like SEND_BroadCast, but registered without a device under a fresh transaction number, so
	 * the callback's timeout runs and onTimeout follows if nothing ends the transaction first.
	 */
	public static void SEND_BROADCAST_CALLBACK(int msgtype, byte[] msg, int times, int timeout, IWifiMsgCallback callback) {
		int trans = register(null, callback, timeout);
		byte[] local = EncryptionUtil_New.EnCodeLocal(raw(trans, 0, msgtype, msg), null);
		new ThreadPoolSendMsgUtil(times, local, broadcastAddress(), null).SendWifiMsg();
	}
}
