/*
 * Encodes one batch item as a length-prefixed record and returns it as hex text; the length and
 * type go through ByteUtil.intToByte, so they are big-endian.
 */
package com.sdk.opple.wifi.model;

import com.sdk.opple.wifi.util.ByteUtil;

/**
 * One command of a batch sent to a gateway (WifiBLEGateway.SEND_CHILDSCENE).
 * Encoded as: item length int @0 (8 + body), message type int @4, body @8.
 */
public class ALLPacketModel {
	public int msgtype;
	public byte[] msgbody;

	/**
	 * Example: msgtype 5 with a 3-byte body gives 11 bytes, 0000000B 00000005 and then the body; a
	 * null body gives the bare 8-byte header with length 8.
	 */
	private byte[] GetPacket() {
		int bodylen = msgbody == null ? 0 : msgbody.length;
		byte[] pac = new byte[8 + bodylen];
		System.arraycopy(ByteUtil.intToByte(pac.length), 0, pac, 0, 4);
		System.arraycopy(ByteUtil.intToByte(msgtype), 0, pac, 4, 4);
		if (bodylen > 0) {
			System.arraycopy(msgbody, 0, pac, 8, bodylen);
		}
		return pac;
	}

	/** The encoded item as hex text (no blanks, upper case). */
	public String GetHexStr() {
		return ByteUtil.byteToHexStringNoBlank(GetPacket());
	}
}
