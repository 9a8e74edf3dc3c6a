/*
 * Builds the plaintext UDP packet: getPackage writes the header fields it is given and copies the
 * body behind them. The CRC and the encoding come afterwards in EncryptionUtil_New, which relies
 * on this layout.
 */
package com.sdk.opple.wifi.model;

import com.sdk.opple.wifi.util.ByteUtil;

/**
 * A UDP packet: a 124-byte header, then the body.
 * Header: total length int @0, user id int @4, IDL int @60, IDH int @64, fake id long @68 (search answers),
 * transaction number int @104, message type int @116, CRC32 int @120 (set by EncryptionUtil_New.EnCodeLocal).
 * An answer carries its result byte at @124 and its payload from @125.
 */
public class ProtocalModel {

	public static final int HEADER_LEN = 124;

	public byte[] getPackage(int trans, int userID, int IDL, int msgtype, byte[] msg) {
		int len = HEADER_LEN + (msg == null ? 0 : msg.length);
		byte[] pac = new byte[len];
		System.arraycopy(ByteUtil.intToByte(len), 0, pac, 0, 4);
		System.arraycopy(ByteUtil.intToByte(userID), 0, pac, 4, 4);
		System.arraycopy(ByteUtil.intToByte(IDL), 0, pac, 60, 4);
		System.arraycopy(ByteUtil.intToByte(trans), 0, pac, 104, 4);
		System.arraycopy(ByteUtil.intToByte(msgtype), 0, pac, 116, 4);
		if (msg != null) {
			System.arraycopy(msg, 0, pac, HEADER_LEN, msg.length);
		}
		return pac;
	}
}
