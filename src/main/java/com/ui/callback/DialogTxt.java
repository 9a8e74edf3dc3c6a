/*
 * A plain holder with no logic: the getters supply each dialog's text, and getFailTip lets one
 * fail code override the general fail text.
 */
package com.ui.callback;

import java.util.HashMap;
import java.util.Map;

import com.ui.commonui.R;
import com.ui.dialog.IxvizoDialog;

/**
 * Texts and events of the dialogs CmdMsgCallback shows for one command: the loading text, the
 * fail text (or a text per fail code), the timeout text and, in confirm mode, the question asked
 * before anything is sent.
 */
public class DialogTxt {

	/**
	 * Receives the code that the command failed with; set through setFailEvent.
	 */
	public interface FailEvent {
		void onFail(int code);
	}

	public interface SuccessEvent {
		void onSuccess();
	}

	public interface TimeoutEvent {
		void onTimeout();
	}

	/**
	 * loadingTxt, failTxt and timeoutTxt are string resource ids, as the default constructor
	 * shows.
	 */
	private int loadingTxt;
	private int failTxt;
	private int timeoutTxt;
	/**
	 * Stays 0 unless the four-argument constructor sets it.
	 */
	private int confirm;
	/**
	 * False by default, so even a DialogTxt built with a question does not ask it until
	 * setConfirm(true) is called.
	 */
	private boolean isConfirm;
	// No caller changes these: the dialog closes on the first answer, a failure shows a red
	// dialog that waits for the user, and there are no success/timeout events.
	private boolean deteles = false;
	private boolean persis = false;
	private boolean failAutoDisappear = false;
	private IxvizoDialog.Mode failMode = IxvizoDialog.Mode.RED;
	private SuccessEvent successEvent;
	private TimeoutEvent timeoutEvent;

	/**
	 * The only event with a setter; it stays null until setFailEvent is called.
	 */
	private FailEvent failEvent;
	/** fail code -> text shown instead of failTxt */
	private final Map<Integer, Integer> failTips = new HashMap<Integer, Integer>();

	/** The default texts: loading / operation failed / timed out. */
	public DialogTxt() {
		this(R.string.tip_loading, R.string.tip_operation_failed, R.string.tip_time_out);
	}

	/** loadingTxt -1 shows the loading dialog without text. */
	public DialogTxt(int loadingTxt, int failTxt, int timeoutTxt) {
		this.loadingTxt = loadingTxt;
		this.failTxt = failTxt;
		this.timeoutTxt = timeoutTxt;
	}

	/** confirm: the question shown before sending, used when setConfirm(true). */
	public DialogTxt(int loadingTxt, int failTxt, int timeoutTxt, int confirm) {
		this(loadingTxt, failTxt, timeoutTxt);
		this.confirm = confirm;
	}

	public void setLoadingTxt(int loadingTxt) {
		this.loadingTxt = loadingTxt;
	}

	public void setTimeoutTxt(int timeoutTxt) {
		this.timeoutTxt = timeoutTxt;
	}

	/** Shows text resId instead of the fail text when the command fails with this code. */
	public void addFailStatus(int code, int resId) {
		// A second call with the same code replaces the earlier text.
		failTips.put(code, resId);
	}

	public void setFailEvent(FailEvent failEvent) {
		this.failEvent = failEvent;
	}

	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

	public int getLoadingTxt() {
		return loadingTxt;
	}

	public int getFailTxt() {
		return failTxt;
	}

	public int getTimeoutTxt() {
		return timeoutTxt;
	}

	public int getConfirm() {
		return confirm;
	}

	public boolean isConfirm() {
		return isConfirm;
	}

	public boolean isDeteles() {
		return deteles;
	}

	public boolean isPersis() {
		return persis;
	}

	public boolean isFailAutoDisappear() {
		return failAutoDisappear;
	}

	public IxvizoDialog.Mode getFailMode() {
		return failMode;
	}

	/** The text registered for this fail code, or null. */
	public Integer getFailTip(int code) {
		// Returns Integer rather than int so the missing case can be told apart; unboxing the
		// result without a null check would throw.
		return failTips.get(code);
	}

	public FailEvent getFailEvent() {
		return failEvent;
	}

	public SuccessEvent getSuccessEvent() {
		return successEvent;
	}

	public TimeoutEvent getTimeoutEvent() {
		return timeoutEvent;
	}
}
