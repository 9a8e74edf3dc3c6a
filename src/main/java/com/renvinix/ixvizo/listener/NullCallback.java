/*
 * Implements every IWifiMsgCallback answer as an empty method, so a command caller subclasses it
 * and overrides only the success, failure or timeout answers it uses; any answer not overridden is
 * dropped.
 */
package com.renvinix.ixvizo.listener;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

/**
 * An IWifiMsgCallback that does nothing; callers override only the answers they need.
 */
public class NullCallback implements IWifiMsgCallback {

	@Override
	public void onSucess() {
	}

	@Override
	public void onSucess_String(String mesagecontent) {
	}

	@Override
	public void onSucess_ByteArray(byte[] msg) {
	}

	@Override
	public void onFail_String(String error) {
	}

	@Override
	public void onFail_Content(int errotcode) {
	}

	@Override
	public void onTimeout() {
	}
}
