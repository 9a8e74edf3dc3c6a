/*
 * Registry of commands awaiting answers: a sender takes a number from GetTransNum and registers
 * its callback, device and timeout Runnable with AddItem. ReceiveManger later looks the number up,
 * and RemoveItem ends the command and cancels that Runnable on WifiService.TransHandler. All
 * access is under the class lock.
 */
package com.sdk.opple.wifi.adapter;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.service.WifiService;

import java.util.HashMap;
import java.util.Map;

/**
 * The open commands: each transaction number sent with a callback, its device and its pending
 * timeout. The receive side finds the device (for its key) and the callback by the number.
 */
public class TransManger {

	private static int transNum = 1;
	private static final Map<Integer, Item> items = new HashMap<Integer, Item>();

	private static class Item {
		IWifiMsgCallback callback;
		BaseDevice device;
		Runnable timeout;
	}

	/** The next transaction number; 0 stays for the search. */
	public static synchronized int GetTransNum() {
		// After the counter overflows to a negative value it restarts at 1, so 0 is never handed
		// out.
		if (transNum <= 0) {
			transNum = 1;
		}
		// The post-increment returns the current number and advances the counter: at 1 the caller
		// gets 1 and the next call gets 2.
		return transNum++;
	}

	public static synchronized void SetTransNum(int num) {
		// num is not checked, so 0 or a negative value is corrected only by the next GetTransNum.
		transNum = num;
	}

	public static synchronized void AddItem(int trans, IWifiMsgCallback callback, BaseDevice dev, Runnable timeout) {
		Item item = new Item();
		item.callback = callback;
		item.device = dev;
		item.timeout = timeout;
		// A number already registered is overwritten without cancelling its earlier timeout.
		items.put(trans, item);
	}

	/** Ends a transaction and cancels its timeout. */
	public static synchronized void RemoveItem(int trans) {
		Item item = items.remove(trans);
		// Without a TransHandler the timeout is not cancelled, but the entry is still removed.
		if (item != null && item.timeout != null && WifiService.TransHandler != null) {
			WifiService.TransHandler.removeCallbacks(item.timeout);
		}
	}

	public static synchronized BaseDevice FindDevice(int trans) {
		Item item = items.get(trans);
		return item == null ? null : item.device;
	}

	public static synchronized IWifiMsgCallback FindCallback(int trans) {
		Item item = items.get(trans);
		return item == null ? null : item.callback;
	}
}
