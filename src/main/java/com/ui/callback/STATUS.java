/*
 * Five fixed outcomes, with no fields or methods of their own.
 */
package com.ui.callback;

/** How a command ended, as CmdMsgCallback hands it to the UI thread. */
public enum STATUS {
	SUCCESS, TIME_OUT, ERROR_BACK, FAIL_CODE, EXCEPTION
}
