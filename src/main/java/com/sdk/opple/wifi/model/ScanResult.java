/*
 * Holds the fields read from a scanned QR code, with a toString for logs.
 */
package com.sdk.opple.wifi.model;

/**
 * What a scanned QR code holds (ScanQRCodeUtil.getScanresultFromData): the message type and,
 * for a link hint (type 2), the link type, the class SKU and the product name.
 */
public class ScanResult {
	public int msgtype;
	public int linktype;
	public long classsku;
	public String name;

	@Override
	public String toString() {
		// Long.toHexString gives lower-case digits without padding, so classsku 0x1A2B prints as
		// 0x1a2b and a negative value prints as 16 digits.
		return "ScanResult{msgtype=" + msgtype + ", linktype=" + linktype + ", classsku=0x"
				+ Long.toHexString(classsku) + ", name=" + name + "}";
	}
}
