package com.tiqiaa.irdnasdk;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): IR code to the gateway's frame. */
public class IrDnaSdkHelper {

	/** The frame: carrier in kHz (1 byte), code length (1 byte), the code; null when there is no code. */
	public static byte[] getIrCode(int freq, byte[] data) {
		if (data == null || data.length == 0 || data.length > 255) {
			return null;
		}
		byte[] frame = new byte[2 + data.length];
		frame[0] = (byte) (freq / 1000);
		frame[1] = (byte) data.length;
		System.arraycopy(data, 0, frame, 2, data.length);
		return frame;
	}
}
