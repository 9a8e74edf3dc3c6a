/*
 * Runs one device command and returns its result to the screen that asked for it, optionally
 * behind a loading or confirm dialog. A caller sets the action, tag, params and dialog texts
 * through the setters, then calls run(). run() shows the dialog on the UI thread if needed and
 * hands the action to the application executor, which first puts it in CmdQueue. Each SDK callback
 * packs params plus its payload into a Bundle and goes through mainThreadCallBack, which changes
 * the shared dialog cpd by status and then calls AppCmdCallback.
 */
package com.ui.callback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ui.commonui.R;
import com.ui.dialog.IxvizoCheckDialog;
import com.ui.dialog.IxvizoDialog;
import com.ui.dialog.IxvizoLoadingDialog;
import com.renvinix.znlib.base.BaseInterface;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.util.MyToast;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

/**
 * 处理命令信息回调，注册到 cmd ,做弹窗处理，最终留给 appcmdcallback 抽象类处理成功后的方法问题
 */
public class CmdMsgCallback implements IWifiMsgCallback, Runnable {
	/**
	 * The one dialog used from launch to result. run() creates it lazily, and result handling
	 * turns it into the timeout, failure or error view in place. Cancel in confirm mode sets it to
	 * null so the next run() builds a new one.
	 */
	protected IxvizoLoadingDialog cpd;
	private BaseInterface aty;
	private RunActionSynch action;
	private int tag;
	private boolean isShowLoading;
	/**
	 * When set, a timeout closes the hosting activity instead of showing the timeout dialog.
	 */
	private boolean isErrorBack;
	/**
	 * Copied into every result Bundle so the handler gets back the values it sent with the
	 * command.
	 */
	private Bundle params;
	private AppCmdCallback cmdCallback;
	/**
	 * run() installs default texts when none were set, and mainThreadCallBack reads this without a
	 * null check, so run() must come before any result.
	 */
	private DialogTxt txt;

	public CmdMsgCallback(BaseInterface aty, AppCmdCallback cmdCallback) {
		this.aty = aty;
		this.cmdCallback = cmdCallback;
	}

	@Override
	public void onSucess() {
		// A new Bundle for each result keeps payload keys out of the caller's params Bundle.
		Bundle bundle = new Bundle();
		if (params != null)
			bundle.putAll(params);

		mainThreadCallBack(tag, bundle, STATUS.SUCCESS, isShowLoading);
	}

	@Override
	public void onTimeout() {
		if (isErrorBack) {
			mainThreadCallBack(tag, null, STATUS.ERROR_BACK, isShowLoading);
		} else {

			mainThreadCallBack(tag, null, STATUS.TIME_OUT, isShowLoading);

		}

	}

	@Override
	public void onSucess_ByteArray(byte[] Barray) {
		Bundle bundle = new Bundle();
		if (params != null) {
			bundle.putAll(params);
		}
	
		// The payload is added after the params copy, so a params entry named "data" is
		// overwritten.
		bundle.putByteArray("data", Barray);
		mainThreadCallBack(tag, bundle, STATUS.SUCCESS, isShowLoading);

	}


	@Override
	public void onSucess_String(String text) {
		Bundle bundle = new Bundle();
		if (params != null)
			bundle.putAll(params);
		bundle.putString("data", text);
		mainThreadCallBack(tag, bundle, STATUS.SUCCESS, isShowLoading);
	}

	@Override
	public void onFail_Content(int code) {
		Bundle bundle = new Bundle();
		if (params != null)
			bundle.putAll(params);
		bundle.putInt("code", code);
		mainThreadCallBack(tag, bundle, STATUS.FAIL_CODE, isShowLoading);

	}

	@Override
	public void onFail_String(String error) {
		Bundle bundle = new Bundle();
		if (params != null)
			bundle.putAll(params);
		// The text goes under "data", not "code", so the FAIL_CODE branch reads code 0 for these
		// failures.
		bundle.putString("data", error);
		mainThreadCallBack(tag, bundle, STATUS.FAIL_CODE, isShowLoading);
	}

	@Override
	public void run() {
		if (txt == null) {
			txt = new DialogTxt(R.string.tip_loading, R.string.tip_operation_failed, R.string.tip_time_out);
		}
		// With loading wanted but no Activity, the command is never sent.
		if (isShowLoading && getAct() == null) return; // the screen is gone
		if (isShowLoading) {
			getAct().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// In confirm mode nothing is sent until the user presses confirm; cancel only
					// dismisses.
					if (txt.isConfirm()) {
						if (cpd == null) {
							cpd = new IxvizoCheckDialog(getAct(), txt.isDeteles() ? IxvizoDialog.Mode.DELETE : IxvizoDialog.Mode.YELLOW);
						}
						cpd.setMessage(txt.getConfirm());
						cpd.setBtnText(R.string.cancle);
						cpd.setBtnText2(R.string.confirm);
						cpd.setOnClickListener(new IxvizoDialog.DialogClick() {

							@Override
							public void onClick(IxvizoDialog dialog) {
								cpd.dismiss();
								cpd = null;
							}
						});
						cpd.setOnClickListener2(new IxvizoDialog.DialogClick() {

							@Override
							public void onClick(IxvizoDialog dialog) {
								// The same dialog switches to loading in place, and only then is
								// the command sent.
								cpd.translateMode(IxvizoDialog.Mode.LOADING, true);
								cpd.setMessage(txt.getLoadingTxt());
								cpd.startLoading();
								send();

							}
						});
						cpd.show();
					} else {
						if (cpd == null) {
							cpd = new IxvizoLoadingDialog(getAct());
						}
						cpd.setMessage(txt.getLoadingTxt());
						cpd.show();
						send();
					}

				}
			});
		} else {
			send();
		}
	}

	private void send() {
		MyApplication.getInstance().exec(new Runnable() {

			@Override
			public void run() {
				try {
					// The action is queued before it runs so that isCallBack finds it when the SDK
					// answers, even if that answer comes during action.run.
					CmdQueue.put(action);
					action.run(CmdMsgCallback.this);
				} catch (Exception e) {
					// A thrown action is reported as EXCEPTION. That status only changes the
					// dialog and calls no AppCmdCallback method.
					mainThreadCallBack(tag, null, STATUS.EXCEPTION, isShowLoading);

					LogUtils.print("Exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	private void mainThreadCallBack(final int tag, final Bundle bundle, final STATUS status, final boolean isShowLoading) {
		// isCallBack removes the action, so only the first result of a run is delivered; later
		// ones pass only when txt.isPersis() is true.
		if ((isCallBack() || txt.isPersis()) && getAct() != null) { // skip when the screen is gone
			getAct().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					switch (status) {
					case SUCCESS:
						// For tags 1048642 and 1048641 the dialog stays open on success.
						if (isShowLoading && tag != 1048642 && tag != 1048641) {
							cpd.dismiss();
						}
						if (txt.getSuccessEvent() != null) {
							txt.getSuccessEvent().onSuccess();
						}
						// 普通命令返回控制
						cmdCallback.cmdCallBack(tag, bundle);
						break;
					case TIME_OUT:
						if (isShowLoading) {
							cpd.translateMode(IxvizoDialog.Mode.RED, true);
							cpd.setMessage(txt.getTimeoutTxt());
							cpd.setBtnText(R.string.confirm);
							cpd.dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {
								@Override
								public void onClick(IxvizoDialog dialog) {
									dialog.dismiss();
									if (txt.getTimeoutEvent() != null) {
										txt.getTimeoutEvent().onTimeout();
									}

								}
							}, null);
						}
						// AppCmdCallback hears of a timeout whether or not a dialog was shown.
						cmdCallback.onTimeout(tag);
						break;
					case ERROR_BACK:

						getAct().finish();
						if (isShowLoading) {
							cpd.dismiss();
						}

						break;
					case FAIL_CODE:
						// Tag 1048643 skips the failure dialog and event hooks and only dismisses
						// and forwards.
						if (tag == 1048643) {
							if (isShowLoading) cpd.dismiss();
							cmdCallback.onFail(tag, bundle);
						} else {
							if (isShowLoading) {
								if (txt.isFailAutoDisappear()) {
									cpd.dismiss();
									final int code = bundle.getInt("code");
									if (txt.getFailEvent() != null) {
										txt.getFailEvent().onFail(code);
									}
								} else {
									final int code = bundle.getInt("code");
									// A code-specific tip from txt wins over the generic failure
									// text.
									if (txt.getFailTip(code) != null) {
										cpd.setMessage(txt.getFailTip(code).intValue());
									} else {
										cpd.setMessage(txt.getFailTxt());
									}

									cpd.translateMode(txt.getFailMode(), true);
									cpd.setBtnText(R.string.confirm);
									cpd.dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {
										@Override
										public void onClick(IxvizoDialog dialog) {
											dialog.dismiss();
											if (txt.getFailEvent() != null) {
												txt.getFailEvent().onFail(code);
											}
										}
									}, null);

								}

							}
							// Code 45 also shows a short toast before forwarding.
							if (bundle.getInt("code") == 45) {
								MyToast.showShort("获取云端列表失败");
							}
							cmdCallback.onFail(tag, bundle);
						}
						break;
					case EXCEPTION:
						if (isShowLoading) {
							cpd.setMessage(txt.getFailTxt());
							cpd.translateMode(IxvizoDialog.Mode.RED, true);
							cpd.setBtnText(R.string.confirm);
							cpd.dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {
								@Override
								public void onClick(IxvizoDialog dialog) {
									dialog.dismiss();
								}
							}, null);
						}
						break;
					}
				
					
				}
			});
			
			
		}
		
		
	}

	public void setAction(RunActionSynch action) {
		this.action = action;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setIsShowLoading(boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	public void setIsErrorBack(boolean isErrorBack) {
		this.isErrorBack = isErrorBack;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	private boolean isCallBack() {
		if (CmdQueue.containAction(action)) {
			CmdQueue.remove(action);
			return true;
		} else {
			return false;
		}
	}

	
	public DialogTxt getTxt() {
		return txt;
	}

	public void setTxt(DialogTxt txt) {
		this.txt = txt;
	}

	public IxvizoLoadingDialog getcpd() {
		return this.cpd;
	}

	/**
	 * A Fragment yields its Activity, which is null once detached. Any other BaseInterface yields
	 * null, so its results are dropped.
	 */
	private Activity getAct() {
		Activity tAct = null;
		if (aty instanceof Fragment) {
			Fragment fmt = (Fragment) aty;
			tAct = fmt.getActivity();
		} else if (aty instanceof Activity) {
			tAct = (Activity) aty;
		}
		return tAct;
	}
}
