/*
 * Loading dialog built on IxvizoDialog: startLoading reveals the spinner and shows the dialog only
 * when it is hidden.
 */
package com.ui.dialog;

import android.content.Context;
import android.view.View;

/** A dialog that starts in LOADING mode: a spinner and, once set, the message. */
public class IxvizoLoadingDialog extends IxvizoDialog {

	public IxvizoLoadingDialog(Context context) {
		super(context, Mode.LOADING, false);
	}

	/**
	 * For subclasses that need a mode or button layout other than the public constructor's LOADING
	 * with one button.
	 */
	protected IxvizoLoadingDialog(Context context, Mode mode, boolean twoButtons) {
		super(context, mode, twoButtons);
	}

	/** Runs the spinner (after translateMode(LOADING)) and shows the dialog if it is hidden. */
	public void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		if (!isShowing()) {
			show();
		}
	}
}
