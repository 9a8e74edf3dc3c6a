/*
 * Adds an empty onMessage to NullCallback's do-nothing answers, so a link caller overrides only
 * the steps and answers it needs.
 */
package com.renvinix.ixvizo.listener;

import com.sdk.opple.wifi.callback.ILinkCallback;

/**
 * Callback of a device link: the IWifiMsgCallback answers plus the steps on the way (onMessage,
 * e.g. 1003 when the new device has been found), all doing nothing unless overridden.
 */
public class LinkCallBack extends NullCallback implements ILinkCallback {

	@Override
	public void onMessage(int msg) {
	}
}
