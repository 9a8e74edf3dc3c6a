/*
 * Keeps a local copy of a device's three fan-timer slots and sends all of it at every change. add,
 * edit and remove change the local list first. SEND_FAN_SETTIMER then sends the 45-byte block and,
 * after a short pause on the application thread pool, queries it back with the caller's callback,
 * so the call ends only with the device's answer.
 */
package com.sdk.opple.wifi.factory;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.Timer_Info;
import com.sdk.opple.wifi.util.FastPackageUtil;

import java.util.List;

/**
 * Fan timers of WifiModeFanLight: 3 fixed slots of 15 bytes (45 bytes on the wire, see
 * Timer_Info); an all-zero slot is empty. The device's answer to the query (0x04220000, read by
 * WifiModeFanLight.ProcessCommonMsg) replaces the list.
 */
public class method_fan_timer {
	/*
	 * Message types (request T, answer T + 0x10000): the query is 0x04210000, as its answer
	 * 0x04220000 is in the code. Setting has no type in the code: 0x04230000, the next free one.
	 * Its answer is not read by the device class, so a set is confirmed by a query that follows
	 * it, whose answer stores the device's list and ends the call.
	 */
	public static final int ULMSGTYPE_REQ_QUERYTIMER = 0x04210000;
	public static final int ULMSGTYPE_REQ_SETTIMER = 0x04230000;
	private static final int slot_count = 3;
	/** Pause between the set and the query that confirms it. */
	private static final long query_pause = 200;

	private BaseDevice device;
	/**
	 * Starts as three empty slots read from a zero block, so isFANcanAdd is true before any query.
	 */
	private List<Timer_Info> fanTimerInfo = Timer_Info.getTimerListFromByte(new byte[slot_count * Timer_Info.SLOT_LEN]);

	public method_fan_timer(BaseDevice device) {
		this.device = device;
	}

	public List<Timer_Info> getFANTimerInfo() {
		return fanTimerInfo;
	}

	public void setFANTimerInfo(List<Timer_Info> tlist) {
		fanTimerInfo = tlist;
	}

	/** Sends the whole list (padded or cut to 3 slots), then queries it back. */
	public void SEND_FAN_SETTIMER(final IWifiMsgCallback call) {
		byte[] msg = new byte[slot_count * Timer_Info.SLOT_LEN];
		byte[] list = Timer_Info.getByteFromTimerList(fanTimerInfo);
		// Example: two timers give 30 bytes, the last 15 stay zero and the third slot is sent
		// empty; anything past 45 bytes is dropped.
		System.arraycopy(list, 0, msg, 0, Math.min(list.length, msg.length));
		FastPackageUtil.SEND_Common(device, ULMSGTYPE_REQ_SETTIMER, msg, 2, 3000, null);
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(query_pause);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SEND_FAN_QUERYTIMER(call);
			}
		});
	}

	public void SEND_FAN_QUERYTIMER(IWifiMsgCallback call) {
		FastPackageUtil.SEND_Common(device, ULMSGTYPE_REQ_QUERYTIMER, null, 2, 5000, call);
	}

	public boolean isFANcanAdd() {
		return emptySlot() >= 0;
	}

	/** Puts t into the first empty slot and sends the list; with no empty slot, onFail_Content(0). */
	public void addFANTimer(Timer_Info t, IWifiMsgCallback call) {
		int slot = emptySlot();
		if (slot < 0) {
			if (call != null) {
				call.onFail_Content(IWifiMsgCallback.fail_normal);
			}
			return;
		}
		// The local slot is changed before sending, so it shows t even if the device never takes
		// it, until a query answer replaces the list.
		fanTimerInfo.set(slot, t);
		SEND_FAN_SETTIMER(call);
	}

	/** position is the slot index. */
	public void editFANTimer(int position, Timer_Info t, IWifiMsgCallback call) {
		// position must be a valid index of the current list, 0..2 for three slots, or List.set
		// throws.
		fanTimerInfo.set(position, t);
		SEND_FAN_SETTIMER(call);
	}

	/** Empties the slot and sends the list. */
	public void removeFANTimer(int position, IWifiMsgCallback call) {
		fanTimerInfo.set(position, new Timer_Info());
		SEND_FAN_SETTIMER(call);
	}

	private int emptySlot() {
		// Returns the first empty index; example: slots set, empty, empty give 1, and a full list
		// gives -1.
		for (int i = 0; i < fanTimerInfo.size(); i++) {
			if (isEmpty(fanTimerInfo.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Same test as EoTimerInfoUtils.getTotalTimerInfo == 0. */
	private static boolean isEmpty(Timer_Info t) {
		// A slot counts as empty when its disable flag, hour, minute, lumi flag and every
		// ucTimerFlag entry add to 0.
		int sum = t.getIsDisable() + t.getUcHour() + t.getUcMin() + t.getUcLumiFlag();
		for (int i = 0; i < t.getUcTimerFlag().length; i++) {
			sum += t.getUcTimerFlag()[i];
		}
		return sum == 0;
	}
}
