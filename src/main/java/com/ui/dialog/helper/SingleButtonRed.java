/*
 * The two constructors differ only in how the message is given, as a string resource id or as
 * ready text; both fix RED mode and a single button.
 */
package com.ui.dialog.helper;

import android.content.Context;

import com.ui.dialog.IxvizoDialog;

/** An error message (RED mode) with one confirm button; without a listener the button closes it. */
public class SingleButtonRed extends IxvizoDialog {

	public SingleButtonRed(Context context, int msgRes) {
		super(context, Mode.RED, false);
		setMessage(msgRes);
	}

	public SingleButtonRed(Context context, String msg) {
		super(context, Mode.RED, false);
		setMessage(msg);
	}
}
