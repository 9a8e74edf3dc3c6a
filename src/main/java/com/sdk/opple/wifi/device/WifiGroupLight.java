/*
 * Extends the camera light with a second output and an external output. Each send method fires its
 * command with no callback and sets the local flag at once. ProcessQueryState takes the device's
 * own flags from bytes 64 and 65 before the camera-light class reads its part. The two mode fields
 * are only stored here; nothing in this class reads them.
 */
package com.sdk.opple.wifi.device;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.FastPackageUtil;

/**
 * Group light (class byte 0x20-0x2F). Its SKU gives the interface mode (0, 1, or 2 = with a
 * second output) and the external mode (0 none, 1 night light, 2 sound, 3 camera). It is a camera
 * light, as its screen is the camera-light screen.
 */
public class WifiGroupLight extends WifiCameraLight {
	/*
	 * Second output: the second-switch type of TwoSwitchDevice, 0x03310000. External output: no
	 * type in the code; 0x03370000 (answer 0x03380000), the next free one after the camera delay
	 * pair 0x0335/0x0336.
	 */
	public static final int ULMSGTYPE_REQ_SECONDOPENCLOSE = 0x03310000;
	public static final int ULMSGTYPE_REQ_EXTERNALOPENCLOSE = 0x03370000;

	/**
	 * Both modes default to 0 and change only through their setters.
	 */
	private int interface_mode = 0;
	private int external_mode = 0;
	private byte isSecondOpen = (byte) 0x00;
	private byte externalOpen = (byte) 0x00;

	public int getInterface_mode() {
		return interface_mode;
	}

	public void setInterface_mode(int interface_mode) {
		this.interface_mode = interface_mode;
	}

	public int getExternal_mode() {
		return external_mode;
	}

	public void setExternal_mode(int external_mode) {
		this.external_mode = external_mode;
	}

	public byte getIsSecondOpen() {
		return isSecondOpen;
	}

	public void setIsSecondOpen(byte isSecondOpen) {
		this.isSecondOpen = isSecondOpen;
	}

	public byte getExternalOpen() {
		return externalOpen;
	}

	public void setExternalOpen(byte externalOpen) {
		this.externalOpen = externalOpen;
	}

	public void SEND_SECONDOPENCLOSE(byte openclose) {
		byte[] msg = {openclose};
		// No callback: the local flag is set as soon as the message is sent.
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SECONDOPENCLOSE, msg, 2, 3000, null);
		setIsSecondOpen(openclose);
	}

	public void SEND_EXTERBALOPENCLOSE(byte openclose) {
		byte[] msg = {openclose};
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_EXTERNALOPENCLOSE, msg, 2, 3000, null);
		// The flag is set whether or not the device takes the command, and a long enough state
		// answer later overwrites it.
		setExternalOpen(openclose);
	}

	/**
	 * The camera-light block takes bytes 48..63; the second output is byte 64 and the external
	 * output byte 65.
	 */
	@Override
	public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
		// Blocks shorter than 66 bytes keep both flags as they were, and the base class still
		// reads the block.
		if (data.length >= 64 + 2) {
			setIsSecondOpen(data[64]);
			setExternalOpen(data[65]);
		}
		super.ProcessQueryState(data, transNum, callback);
	}
}
