/*
 * The sending side calls unmountData or unmountData_new on a whole frame and writes each chunk in
 * order. The receiving side passes every received chunk to readData, which keeps one frame in
 * progress in static fields and returns it once it is complete. That state is shared by all
 * callers, so chunks of two frames arriving interleaved cause the frame in progress to be dropped.
 */
package com.sdk.opple.wifi.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a BLE frame into GATT writes of at most 20 bytes and joins received chunks back.
 * Two chunk forms:
 * - unmountData (older devices, type 1): 1 header byte = 0x80 | (0x40 on the last chunk) | index
 *   (0..63), then up to 19 frame bytes;
 * - unmountData_new: 2 header bytes = index (0..127), chunk count, then up to 18 frame bytes.
 * The top bit of the first byte tells the forms apart, so readData takes either.
 */
public class BlePacketUtil {
	private static final int CHUNK_LEN = 20;

	/**
	 * 64 chunks of 19 bytes limit an old-form frame to 1216 bytes. 127 chunks of 18 bytes limit a
	 * new-form frame to 2286 bytes and keep the index below 0x80, so its top bit stays clear.
	 */
	private static final int OLD_MAX_CHUNKS = 64;
	private static final int NEW_MAX_CHUNKS = 127;

	// reassembly state of readData
	private static ByteArrayOutputStream buffer = null;
	/**
	 * For an old-form frame, chunkCount stays -1, meaning the count is not yet known.
	 */
	private static int nextIndex = 0;
	private static int chunkCount = 0;
	private static boolean newForm = false;

	/**
	 * Example: a 45-byte frame gives 3 chunks of 19, 19 and 7 bytes with headers 0x80, 0x81 and
	 * 0xC2. The last-chunk bit is what tells the receiver that the frame is done.
	 */
	public static List<byte[]> unmountData(byte[] frame) {
		int payload = CHUNK_LEN - 1;
		int count = chunkCount(frame.length, payload);
		if (count > OLD_MAX_CHUNKS) {
			throw new IllegalArgumentException("BLE frame too long: " + frame.length);
		}
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < count; i++) {
			int off = i * payload;
			int len = Math.min(payload, frame.length - off);
			byte[] chunk = new byte[1 + len];
			chunk[0] = (byte) (0x80 | (i == count - 1 ? 0x40 : 0) | i);
			System.arraycopy(frame, off, chunk, 1, len);
			list.add(chunk);
		}
		return list;
	}

	/**
	 * Example: a 45-byte frame gives chunks of 18, 18 and 9 bytes with headers (0,3), (1,3) and
	 * (2,3). Every chunk carries the count, so the receiver knows the end from any chunk.
	 */
	public static List<byte[]> unmountData_new(byte[] frame) {
		int payload = CHUNK_LEN - 2;
		int count = chunkCount(frame.length, payload);
		if (count > NEW_MAX_CHUNKS) {
			throw new IllegalArgumentException("BLE frame too long: " + frame.length);
		}
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < count; i++) {
			int off = i * payload;
			int len = Math.min(payload, frame.length - off);
			byte[] chunk = new byte[2 + len];
			chunk[0] = (byte) i;
			chunk[1] = (byte) count;
			System.arraycopy(frame, off, chunk, 2, len);
			list.add(chunk);
		}
		return list;
	}

	/** An empty frame still takes one chunk. */
	private static int chunkCount(int framelen, int payload) {
		// Rounds up: 38 bytes at 19 a chunk give 2 chunks, and 39 bytes give 3.
		return framelen == 0 ? 1 : (framelen + payload - 1) / payload;
	}

	/**
	 * Takes one received chunk; returns the whole frame once its last chunk is in, else null.
	 * A chunk out of order drops the frame being joined.
	 */
	public static synchronized byte[] readData(byte[] chunk) {
		// A null or empty chunk, or a new-form chunk shorter than 2 bytes, returns null without
		// touching the frame in progress.
		if (chunk == null || chunk.length == 0) {
			return null;
		}
		// Old-form chunks always have 0x80 set in the first byte, and new-form ones never do,
		// since their index is at most 126.
		boolean isnew = (chunk[0] & 0x80) == 0;
		int index;
		int headlen;
		int count;
		if (isnew) {
			if (chunk.length < 2) {
				return null;
			}
			index = chunk[0] & 0x7F;
			count = chunk[1] & 0xFF;
			headlen = 2;
		} else {
			index = chunk[0] & 0x3F;
			// for the old form the count is known only at the last chunk
			count = (chunk[0] & 0x40) != 0 ? index + 1 : -1;
			headlen = 1;
		}
		// Index 0 always starts a fresh frame and drops any partial one, so a sender that starts
		// over brings the receiver back in step.
		if (index == 0) {
			buffer = new ByteArrayOutputStream();
			nextIndex = 0;
			newForm = isnew;
			chunkCount = isnew ? count : -1;
		}
		// After a drop, buffer stays null, so the remaining chunks of that frame are refused until
		// a chunk with index 0 arrives. The count check refuses a new-form chunk that has the
		// expected index but belongs to a frame of a different length.
		if (buffer == null || isnew != newForm || index != nextIndex || (isnew && count != chunkCount)) {
			buffer = null;
			return null;
		}
		buffer.write(chunk, headlen, chunk.length - headlen);
		nextIndex++;
		// In old form, count is -1 until the last chunk, where it becomes index + 1 and equals
		// nextIndex after the increment: 0xC2 as the third chunk ends a 3-chunk frame. A one-chunk
		// frame (0xC0, or 0,1) completes at once, and an empty frame comes back as a 0-byte array.
		if (nextIndex == count) {
			byte[] frame = buffer.toByteArray();
			buffer = null;
			return frame;
		}
		return null;
	}
}
