/*
 * To send, EnCodeLocal and then EnCodeCloud run on a packet built by ProtocalModel; a received
 * packet is XORed back with the matching password. The CRC is set before the body is XORed, so
 * checkCRC matches only after the body has been decoded. The class also holds small derivations:
 * the device password from a user id, mesh group numbers, the QR-code scrambling and MD5 text.
 */
package com.sdk.opple.wifi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Packet protection of the UDP protocol (layout in ProtocalModel): a CRC32 over the whole packet
 * (CRC field @120 zeroed) and the body (from @124) XORed with a key stream made from a password, the
 * device's local one or the account's cloud one. The header stays readable, because the receiver needs
 * the transaction number and type to find the key.
 */
public class EncryptionUtil_New {

	private static final int CRC_POS = 120;
	private static final int BODY_POS = 124;

	/**
	 * Covers bytes 0..119, then four zero bytes in place of the CRC field, then the body. The
	 * result is therefore the same whether or not the field is already filled, which lets checkCRC
	 * recompute it on a received packet.
	 */
	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, CRC_POS);
		crc.update(new byte[4]);
		if (data.length > BODY_POS) {
			crc.update(data, BODY_POS, data.length - BODY_POS);
		}
		return crc.getValue();
	}

	private static void xorBody(byte[] data, byte[] pwd) {
		if (pwd == null || pwd.length == 0) {
			return;
		}
		for (int i = BODY_POS; i < data.length; i++) {
			data[i] ^= (byte) (pwd[(i - BODY_POS) % pwd.length] ^ (i - BODY_POS));
		}
	}

	/** Sets the CRC and encodes the body with the device password (null: none). */
	public static byte[] EnCodeLocal(byte[] raw, byte[] pwd) {
		// Works on a copy, so raw stays plaintext; the CRC is taken before the XOR, over the plain
		// body.
		byte[] out = raw.clone();
		System.arraycopy(ByteUtil.intToByte((int) crc(out)), 0, out, CRC_POS, 4);
		xorBody(out, pwd);
		return out;
	}

	/**
	 * Adds a second XOR layer on top of the local one. XOR does not depend on order, so the two
	 * layers can be removed in either order. The CRC is left as it is.
	 */
	public static byte[] EnCodeCloud(byte[] local, byte[] cloudpwd) {
		byte[] out = local.clone();
		xorBody(out, cloudpwd);
		return out;
	}

	/** Decodes in place. */
	public static byte[] DeCodeLocal(byte[] data, byte[] pwd) {
		xorBody(data, pwd);
		return data;
	}

	/** Decodes in place. */
	public static byte[] DeCodeCloud(byte[] data, byte[] cloudpwd) {
		xorBody(data, cloudpwd);
		return data;
	}

	/**
	 * Anything shorter than the 124-byte header fails. It must run on a decoded packet, because
	 * the CRC covers the plain body.
	 */
	public static boolean checkCRC(byte[] data) {
		if (data == null || data.length < BODY_POS) {
			return false;
		}
		return ByteUtil.byteToInt(data, CRC_POS) == (int) crc(data);
	}

	/** The 16-byte device password given to a device for a user. */
	public static byte[] getPasswordFromID(int userid) {
		// Hashes the decimal digits of userid: 42 gives the MD5 of "42".
		return md5(String.valueOf(userid).getBytes());
	}

	/** A BLE-mesh group number from a device MAC and a key number. */
	public static short GenGrpNum(byte[] mac, byte key) {
		// The high byte is mac[5] and the low byte is mac[4] XOR key: mac[5] 0x12, mac[4] 0x34 and
		// key 1 give 0x1235. mac must hold at least 6 bytes.
		return (short) (((mac[5] & 0xFF) << 8) | ((mac[4] ^ key) & 0xFF));
	}

	/** The QR-code payload scrambling; applying it twice restores the data. */
	public static void getDataFromOP(byte[] data) {
		// Byte i is XORed with a value that depends only on i, so running the same call again
		// undoes it.
		for (int i = 0; i < data.length; i++) {
			data[i] ^= (byte) (0x5A + 13 * i);
		}
	}

	/** The phone number as the e-shop takes it: scrambled as above, then Base64. */
	public static String Encode_ESTORE(String phone) {
		byte[] b = phone.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		getDataFromOP(b);
		// NO_WRAP keeps the Base64 text on one line.
		return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
	}

	public static String MD5(String s) {
		// Returns 32 lower-case hex digits, the MD5 of the UTF-8 bytes.
		return ByteUtil.byteToHexStringNoBlank(md5(s.getBytes(java.nio.charset.Charset.forName("UTF-8")))).toLowerCase();
	}

	private static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
