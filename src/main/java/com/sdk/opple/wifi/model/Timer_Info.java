/*
 * Converts between a device's timer slot bytes and Timer_Info objects. getTimerListFromByte splits
 * a reply into slots, callers change the fields, and getByteFromTimerList packs the whole list
 * back in the same order. A list that is read and then written therefore keeps its slot positions.
 */
package com.sdk.opple.wifi.model;

import com.sdk.opple.wifi.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One timer slot of a device. A device keeps a fixed number of slots; a slot whose fields are all
 * zero is empty (see EoTimerInfoUtils).
 * Wire form, 15 bytes a slot (the order of WakeUpTimerPara + SleepPara): hour @0, min @1,
 * disable @2, 7 day flags @3 (Monday first), lumi flag @10, lumi run time short @11,
 * lumi from @13, lumi to @14 (0 = off, else on).
 */
public class Timer_Info {
	public static final int SLOT_LEN = 15;

	/**
	 * All fields start at 0 and the flags as seven zero bytes, so a new Timer_Info is an empty
	 * slot.
	 */
	private byte isDisable = 0;
	private byte ucHour = 0;
	private byte ucMin = 0;
	private byte[] ucTimerFlag = new byte[7];
	private byte ucLumiFlag = 0;
	private short ucLumiRunTime = 0;
	private short ucLumiFrom = 0;
	private short ucLumiTo = 0;

	/** Every slot in data (45 bytes = 3 slots), empty ones included. */
	public static List<Timer_Info> getTimerListFromByte(byte[] data) {
		List<Timer_Info> list = new ArrayList<Timer_Info>();
		for (int off = 0; off + SLOT_LEN <= data.length; off += SLOT_LEN) {
			Timer_Info t = new Timer_Info();
			t.ucHour = data[off];
			t.ucMin = data[off + 1];
			t.isDisable = data[off + 2];
			t.ucTimerFlag = ByteUtil.byteToByteArray(data, off + 3, 7);
			t.ucLumiFlag = data[off + 10];
			t.ucLumiRunTime = ByteUtil.byteToShort(data, off + 11);
			t.ucLumiFrom = ByteUtil.byteToByte(data, off + 13);
			t.ucLumiTo = ByteUtil.byteToByte(data, off + 14);
			list.add(t);
		}
		return list;
	}

	/** The reverse of getTimerListFromByte: the slots of list, 15 bytes each. */
	public static byte[] getByteFromTimerList(List<Timer_Info> list) {
		// Every entry of the list becomes a slot, empty ones included, so the number of slots on
		// the wire is the list size.
		byte[] data = new byte[list.size() * SLOT_LEN];
		for (int i = 0; i < list.size(); i++) {
			Timer_Info t = list.get(i);
			int off = i * SLOT_LEN;
			data[off] = t.ucHour;
			data[off + 1] = t.ucMin;
			data[off + 2] = t.isDisable;
			// A flag array shorter than 7 leaves the rest of the slot's flags at 0; only the first
			// 7 bytes of a longer array are written.
			System.arraycopy(t.ucTimerFlag, 0, data, off + 3, Math.min(7, t.ucTimerFlag.length));
			data[off + 10] = t.ucLumiFlag;
			System.arraycopy(ByteUtil.shortToByte(t.ucLumiRunTime), 0, data, off + 11, 2);
			// Only the low 8 bits are written: 200 is stored as byte -56 and reads back as 200,
			// but 300 goes out as 44.
			data[off + 13] = (byte) t.ucLumiFrom;
			data[off + 14] = (byte) t.ucLumiTo;
		}
		return data;
	}

	public byte getIsDisable() {
		return isDisable;
	}

	public void setIsDisable(byte isDisable) {
		this.isDisable = isDisable;
	}

	public byte getUcHour() {
		return ucHour;
	}

	public void setUcHour(byte ucHour) {
		this.ucHour = ucHour;
	}

	public byte getUcMin() {
		return ucMin;
	}

	public void setUcMin(byte ucMin) {
		this.ucMin = ucMin;
	}

	/** The array itself (callers change the flags in place). */
	public byte[] getUcTimerFlag() {
		return ucTimerFlag;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array change this slot.
	 */
	public void setUcTimerFlag(byte[] ucTimerFlag) {
		this.ucTimerFlag = ucTimerFlag;
	}

	public byte getUcLumiFlag() {
		return ucLumiFlag;
	}

	public void setUcLumiFlag(byte ucLumiFlag) {
		this.ucLumiFlag = ucLumiFlag;
	}

	public short getUcLumiRunTime() {
		return ucLumiRunTime;
	}

	public void setUcLumiRunTime(short ucLumiRunTime) {
		this.ucLumiRunTime = ucLumiRunTime;
	}

	public short getUcLumiFrom() {
		return ucLumiFrom;
	}

	public void setUcLumiFrom(short ucLumiFrom) {
		this.ucLumiFrom = ucLumiFrom;
	}

	public short getUcLumiTo() {
		return ucLumiTo;
	}

	public void setUcLumiTo(short ucLumiTo) {
		this.ucLumiTo = ucLumiTo;
	}
}
