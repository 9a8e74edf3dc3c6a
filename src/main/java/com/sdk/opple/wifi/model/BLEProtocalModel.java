/*
 * Lays out a BLE frame around a body, with the header fields set through setters before the frame
 * is built. The same model gives a frame either with sequence number 0 or with the next number of
 * a counter that all instances share. Header fields that are never set go out as 0.
 */
package com.sdk.opple.wifi.model;

import com.sdk.opple.wifi.util.ByteUtil;

/**
 * A BLE frame (sent over GATT in chunks, see BlePacketUtil, or inside a gateway message).
 * Layout, big-endian:
 * frame length short @0 (header + body), source trans byte @2, sequence number short @3,
 * group number short @5, destination address short @7, message type short @9, body @11.
 * An answer carries its result short at @11.
 */
public class BLEProtocalModel {
	public static final int HEADER_LEN = 11;

	/**
	 * Shared by every frame in the process; only nextSqNo changes it, and it does so under the
	 * class lock.
	 */
	private static short sqNoCounter = 0;

	private byte src_trans = 0;
	private short msgtype = 0;
	private short gpNo = 0;
	private short dest_add = 0;
	private byte[] body;

	public BLEProtocalModel(byte[] body) {
		this.body = body;
	}

	public void setSrc_trans(byte src_trans) {
		this.src_trans = src_trans;
	}

	public void setMsgtype(short msgtype) {
		this.msgtype = msgtype;
	}

	public void setGpNo(short gpNo) {
		this.gpNo = gpNo;
	}

	public void setDest_add(short dest_add) {
		this.dest_add = dest_add;
	}

	/** The frame with sequence number 0 (direct GATT link). */
	public byte[] PacktWithoutSqNo() {
		return build((short) 0);
	}

	/** The frame with the next sequence number (mesh frames, relayed by a gateway). */
	public byte[] WholePacket() {
		return build(nextSqNo());
	}

	/**
	 * Example: the counter runs 1, 2 … 32767, then short overflow gives -32768 (0x8000 on the
	 * wire) up to -1, after which 0 is skipped and 1 follows, so 0 stays reserved for
	 * PacktWithoutSqNo. Each WholePacket call takes a new number, so a frame built twice carries
	 * two different numbers.
	 */
	private static synchronized short nextSqNo() {
		sqNoCounter++;
		if (sqNoCounter == 0) {
			sqNoCounter = 1;
		}
		return sqNoCounter;
	}

	private byte[] build(short sqNo) {
		int bodylen = body == null ? 0 : body.length;
		byte[] frame = new byte[HEADER_LEN + bodylen];
		System.arraycopy(ByteUtil.shortToByte((short) frame.length), 0, frame, 0, 2);
		frame[2] = src_trans;
		System.arraycopy(ByteUtil.shortToByte(sqNo), 0, frame, 3, 2);
		System.arraycopy(ByteUtil.shortToByte(gpNo), 0, frame, 5, 2);
		System.arraycopy(ByteUtil.shortToByte(dest_add), 0, frame, 7, 2);
		System.arraycopy(ByteUtil.shortToByte(msgtype), 0, frame, 9, 2);
		if (bodylen > 0) {
			System.arraycopy(body, 0, frame, HEADER_LEN, bodylen);
		}
		return frame;
	}
}
