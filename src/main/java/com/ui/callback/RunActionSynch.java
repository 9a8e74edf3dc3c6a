/*
 * A single-method type, so each command can be written as an anonymous class and handed to
 * sendSynchCmd.
 */
package com.ui.callback;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

/**
 * The work of one command: sends it and reports to the given callback. The instance is also the
 * key CmdQueue tracks while the command waits for its first answer.
 */
public interface RunActionSynch {

	void run(IWifiMsgCallback callback) throws Exception;
}
