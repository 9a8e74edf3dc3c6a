/*
 * Differs from its base only in the arguments it passes up: a mode that defaults to YELLOW, plus
 * true.
 */
package com.ui.dialog;

import android.content.Context;

/** A question with two buttons (first: cancel, second: confirm); YELLOW unless a mode is given. */
public class IxvizoCheckDialog extends IxvizoLoadingDialog {

	public IxvizoCheckDialog(Context context) {
		this(context, Mode.YELLOW);
	}

	public IxvizoCheckDialog(Context context, Mode mode) {
		super(context, mode, true);
	}
}
