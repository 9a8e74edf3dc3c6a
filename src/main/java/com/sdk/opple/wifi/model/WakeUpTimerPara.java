/*
 * Holds one wake-up alarm as a fixed value, built in a single constructor call. The SleepPara and
 * the flag array are kept by reference, so changes the caller makes to them later show through
 * this object. The flag array's length is not checked.
 */
package com.sdk.opple.wifi.model;

/**
 * A wake-up alarm of a music sleep light: time, 7 day flags (Monday first), the disable flag and
 * the fade settings it runs.
 */
public class WakeUpTimerPara {
	private SleepPara sleepPara;
	private byte[] ucTimerFlag;
	private byte ucHour;
	private byte ucMin;
	private byte isDisable;

	public WakeUpTimerPara(SleepPara sleepPara, byte[] ucTimerFlag, byte ucHour, byte ucMin, byte isDisable) {
		this.sleepPara = sleepPara;
		this.ucTimerFlag = ucTimerFlag;
		this.ucHour = ucHour;
		this.ucMin = ucMin;
		this.isDisable = isDisable;
	}

	public SleepPara getSleepPara() {
		return sleepPara;
	}

	public byte[] getUcTimerFlag() {
		return ucTimerFlag;
	}

	public byte getUcHour() {
		return ucHour;
	}

	public byte getUcMin() {
		return ucMin;
	}

	public byte getIsDisable() {
		return isDisable;
	}
}
