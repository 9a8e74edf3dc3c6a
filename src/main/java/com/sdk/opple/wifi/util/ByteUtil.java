/*
 * Converts between numbers, texts and bytes in the forms the packet and model classes use. Readers
 * take an array and an offset, writers return a fresh array, and all multi-byte values are
 * big-endian, so intToByte and byteToInt undo each other. Text goes through GBK, except in
 * StringTobyte_UTF8.
 */
package com.sdk.opple.wifi.util;

import java.nio.charset.Charset;

/**
 * Byte conversions of the protocol. Numbers are big-endian: intToByte(1) is {0,0,0,1}. Device
 * names and texts are GBK, as the devices store them.
 */
public class ByteUtil {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] StringTobyte(String s) {
		// Null gives an empty array instead of throwing.
		return s == null ? new byte[0] : s.getBytes(GBK);
	}

	public static byte[] StringTobyte_UTF8(String s) {
		return s == null ? new byte[0] : s.getBytes(UTF8);
	}

	/** Text up to the first 0 byte. */
	public static String byteToString(byte[] b) {
		return b == null ? "" : byteToString(b, 0, b.length);
	}

	/**
	 * Scans from off to the first 0 byte or the end of the range, clipped to the array, so an
	 * unterminated field is read whole. Example: the bytes "AB", 0, "CD" give "AB".
	 */
	public static String byteToString(byte[] b, int off, int len) {
		int end = Math.min(b.length, off + len);
		int i = off;
		while (i < end && b[i] != 0) {
			i++;
		}
		return new String(b, off, i - off, GBK);
	}

	/** A device name: the device pads it with '@' (0x40) or 0. */
	public static String byteToLightName(byte[] b, int off, int len) {
		// Cuts at the first 0 byte, then strips trailing '@' bytes: "Lamp@@@" followed by zeros
		// gives "Lamp", while an '@' inside a name, as in "A@B", stays.
		int end = Math.min(b.length, off + len);
		int i = off;
		while (i < end && b[i] != 0) {
			i++;
		}
		while (i > off && b[i - 1] == 0x40) {
			i--;
		}
		return new String(b, off, i - off, GBK);
	}

	/**
	 * Returns the byte unsigned in a short: 0xFF gives 255, not -1.
	 */
	public static short byteToByte(byte[] b, int off) {
		return (short) (b[off] & 0xFF);
	}

	public static byte[] byteToByteArray(byte[] b, int off, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, off, r, 0, len);
		return r;
	}

	public static int byteToInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Also unsigned: 0x80 gives 128.
	 */
	public static short byteToShort(byte b) {
		return (short) (b & 0xFF);
	}

	public static int byteToInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	public static int byteToIntUlMesType(byte[] b, int off) {
		return byteToInt(b, off);
	}

	/**
	 * Signed: FF FF gives -1, while byteToIntPort reads the same bytes as 65535.
	 */
	public static short byteToShort(byte[] b, int off) {
		return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
	}

	public static int byteToIntPort(byte[] b, int off) {
		return byteToShort(b, off) & 0xFFFF;
	}

	public static long byteToLong(byte[] b, int off) {
		// The low half is masked to 32 bits so its sign does not spread into the high half: 00 00
		// 00 01 FF FF FF FF gives 0x1FFFFFFFF.
		return ((long) byteToInt(b, off) << 32) | (byteToInt(b, off + 4) & 0xFFFFFFFFL);
	}

	public static float byteToFloat(byte[] b, int off) {
		// Reads the 4 bytes as IEEE 754 bits: 3F 80 00 00 gives 1.0f.
		return Float.intBitsToFloat(byteToInt(b, off));
	}

	public static String byteToStringIP(byte[] b, int off) {
		return (b[off] & 0xFF) + "." + (b[off + 1] & 0xFF) + "." + (b[off + 2] & 0xFF) + "." + (b[off + 3] & 0xFF);
	}

	/** The 8-byte MAC field of a device record. */
	public static byte[] byteToMacAddr(byte[] b, int off) {
		return byteToByteArray(b, off, 8);
	}

	public static String byteToMacAddrString(byte[] b, int off) {
		StringBuilder sb = new StringBuilder();
		// Stops at the end of the array, so a short array gives fewer than 8 pairs: 01 02 0A gives
		// "01:02:0A".
		for (int i = off; i < b.length && i < off + 8; i++) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] intToByte(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static byte[] shortToByte(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static byte[] longToByte(long v) {
		byte[] r = new byte[8];
		for (int i = 0; i < 8; i++) {
			r[i] = (byte) (v >> (56 - 8 * i));
		}
		return r;
	}

	/**
	 * Keeps the low 16 bits: 0x12345 gives 0x2345.
	 */
	public static short inttoShort(int v) {
		return (short) v;
	}

	public static String inttoHexString(int v) {
		// Always gives 8 upper-case digits: 255 gives "000000FF", and -1 gives "FFFFFFFF".
		return String.format("%08X", v);
	}

	/**
	 * Parses as a long and then narrows to int, so "FFFFFFFF" gives -1 instead of the
	 * NumberFormatException that Integer.parseInt would throw. With more than 8 digits, only the
	 * low 32 bits remain. A "0x" prefix and surrounding blanks are accepted.
	 */
	public static int HexstrtoInt(String s) {
		String h = s.trim();
		if (h.startsWith("0x") || h.startsWith("0X")) {
			h = h.substring(2);
		}
		return (int) Long.parseLong(h, 16);
	}

	/** Null gives "". */
	public static String byteToHexStringNoBlank(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** Hex text to bytes; ':' and blanks between the pairs (a Bluetooth address) are skipped. */
	public static byte[] hexStrToByte(String s) {
		String h = s.replaceAll("[:\\s]", "");
		// An odd number of digits drops the last digit, and a non-hex pair throws
		// NumberFormatException. Example: "AA:bb" gives {0xAA, 0xBB}.
		byte[] r = new byte[h.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return r;
	}
}
