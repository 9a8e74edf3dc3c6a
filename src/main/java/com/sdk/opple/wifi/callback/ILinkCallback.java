/*
 * Callback for a link step that reports progress steps through onMessage besides the
 * IWifiMsgCallback results.
 */
package com.sdk.opple.wifi.callback;

/** A link callback that is also told of steps on the way (msg_sync when the device is found). */
public interface ILinkCallback extends IWifiMsgCallback {
	void onMessage(int msg);
}
