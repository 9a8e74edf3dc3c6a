/*
 * Adds an arm light's switch and brightness to a common light. The two send methods fire the
 * command and store the value locally at once. ProcessQueryState copies the device's own bytes
 * into the same fields before the base class reads the rest of the block.
 */
package com.sdk.opple.wifi.device;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.FastPackageUtil;

/**
 * Desk lamp (SKU 0x050061) with an arm light that has its own switch and brightness, at bytes 48
 * and 49 of the state block.
 */
public class WifiDesklamp_0061 extends CommonWifiLight {
	/*
	 * Arm switch: the second-switch type of the code, 0x03310000. Arm brightness: no type in the
	 * code; 0x03330000 (answer 0x03340000), the second output's brightness as 0x0313 is the main
	 * one's (0x0311/0x0313 main, 0x0331/0x0333 second).
	 */
	public static final int ULMSGTYPE_REQ_SECOND_OPENCLOSE = 0x03310000;
	public static final int ULMSGTYPE_REQ_SECOND_BRIGHT = 0x03330000;

	/**
	 * Both arm fields stay 0 until a query or a send sets them.
	 */
	byte second_openclose = 0;
	int secone_bright = 0;

	public byte getSecond_openclose() {
		return second_openclose;
	}

	public void setSecond_openclose(byte second_openclose) {
		this.second_openclose = second_openclose;
	}

	public int getSecone_bright() {
		return secone_bright;
	}

	public void setSecone_bright(int secone_bright) {
		this.secone_bright = secone_bright;
	}

	/** No callback: the local value is set as soon as the message is sent. */
	public void SEND_SECOND_OPENCLOSE(byte openclose) {
		byte[] msg = {openclose};
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SECOND_OPENCLOSE, msg, 2, 3000, null);
		setSecond_openclose(openclose);
	}

	/** bright is unsigned (the screen sends 10..255). */
	public void SEND_SECOND_BRIGHT(byte bright) {
		byte[] msg = {bright};
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SECOND_BRIGHT, msg, 2, 3000, null);
		// Masking keeps the stored value in 0..255; example: byte -56 is stored as 200.
		setSecone_bright(bright & 0xFF);
	}

	@Override
	public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
		// A block shorter than 50 bytes leaves both arm values as they were, and the base class
		// still runs.
		if (data.length >= 48 + 2) {
			setSecond_openclose(data[48]);
			setSecone_bright(data[49] & 0xFF);
		}
		super.ProcessQueryState(data, transNum, callback);
	}
}
