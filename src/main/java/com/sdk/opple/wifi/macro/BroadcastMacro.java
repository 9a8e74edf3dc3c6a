/*
 * Holds the action strings of the SDK's local broadcasts as constants, so a sender and its
 * receivers match on the same text.
 */
package com.sdk.opple.wifi.macro;

/**
 * Local broadcast actions of the SDK. ACTIVEREPORT and CHANGESKU carry the device's "Mac" (byte[]).
 */
public class BroadcastMacro {
	public static final String WIFI_BROADCAST_ACTIVEREPORT = "com.sdk.opple.wifi.ACTIVEREPORT";
	public static final String WIFI_CHANGESKU = "com.sdk.opple.wifi.CHANGESKU";
	public static final String EGateWay_Init = "com.sdk.opple.wifi.EGATEWAY_INIT";
}
