/*
 * Each outcome carries the tag given when the command was sent, so a screen running several
 * commands can tell which one answered.
 */
package com.ui.callback;

import android.os.Bundle;

/**
 * Receives the result of a command run by CmdMsgCallback (always on the UI thread).
 * The screens also have a protected cmdCallBack(int) of their own, so that one is not part of
 * this type.
 */
public interface AppCmdCallback {

	/** The command succeeded; b holds the caller's params plus "data" when the answer has one. */
	void cmdCallBack(int tag, Bundle b);

	void onTimeout(int tag);

	/** b holds the caller's params plus "code" (int) or "data" (String). */
	void onFail(int tag, Bundle b);
}
