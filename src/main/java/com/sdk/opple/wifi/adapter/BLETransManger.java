/*
 * Hands out transaction numbers from 1 upward; after int overflow it restarts at 1, so it never
 * returns 0 or a negative number.
 */
package com.sdk.opple.wifi.adapter;

/**
 * Transaction numbers of BLE frames (only the low byte goes into a frame).
 */
public class BLETransManger {

	private static int transNum = 0;

	public static synchronized int GetTransNum() {
		transNum++;
		if (transNum <= 0) {
			transNum = 1;
		}
		return transNum;
	}
}
