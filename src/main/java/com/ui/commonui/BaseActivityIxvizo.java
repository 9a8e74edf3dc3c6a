/*
 * Shared base of the app's screens: it wraps every page in a title-bar frame, looks up the device
 * named by the intent, and routes command results and data changes into hooks that subclasses can
 * override. Beyond its views, a screen keeps three pieces of state: the title bar built by
 * setContentView, a one-shot loading text used by the next command, and a loading dialog built on
 * first use. The data-change receiver lives from onCreate to onDestroy, so those hooks only fire
 * while the screen exists.
 */
package com.ui.commonui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvinix.znlib.base.BaseInterface;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.ui.callback.AppCmdCallback;
import com.ui.callback.CmdMsgCallback;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.dialog.IxvizoLoadingDialog;

/**
 * Base of every screen. onCreate runs the template initView() (which calls setContentView),
 * initData(), initTitleBar(), initEvent(); initTitleBar comes after initData because title bars
 * show data read there. setContentView puts the title bar above the page.
 * <p>
 * Commands: sendSynchCmd(...) runs a RunActionSynch through CmdMsgCallback (loading / fail /
 * timeout dialogs); the result comes back on the main thread in cmdCallBack(tag, bundle) (which
 * calls cmdCallBack(tag)), onTimeout(tag) or onFail(tag, bundle).
 * <p>
 * Data changes: sendDataChangeBroadcast(tag, bundle) reaches dataChangeHander(tag, bundle) of
 * every live screen, this one included.
 */
public abstract class BaseActivityIxvizo extends FragmentActivity
        implements BaseInterface, AppCmdCallback, View.OnClickListener, DataChangeBus.Listener {

    /**
     * Null until setContentView(int) runs; the title-bar helpers below use it without a check, so
     * they need setContentView to have run first.
     */
    protected TitleBar mTitleBar;

    /** The device named by the "mac" extra, if any. */
    protected BaseDevice baseDevice;

    /** Loading text of the next command sent without a DialogTxt; 0 = default texts. */
    private int nextLoadingText;

    private IxvizoLoadingDialog loadingDialog;

    /**
     * Kept so that onDestroy unregisters exactly the receiver that onCreate registered.
     */
    private BroadcastReceiver dataChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the template hooks run, so data changes sent while the page builds
        // itself are already listened for.
        dataChangeReceiver = DataChangeBus.register(this, this);
        initView();
        initData();
        initTitleBar();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no dataChangeHander call reaches a destroyed
        // screen.
        DataChangeBus.unregister(this, dataChangeReceiver);
        dataChangeReceiver = null;
        // Dismissed here so the dialog does not outlive the window it belongs to.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- template -------------------------------------------------------------------------

    public void initView() {
    }

    public void initTitleBar() {
    }

    /**
     * Subclasses that override this must call super, or baseDevice stays null; without a mac extra
     * no lookup is made at all.
     */
    public void initData() {
        byte[] mac = getIntent().getByteArrayExtra("mac");
        if (mac != null) {
            baseDevice = DeviceManger.getDeviceByMac(mac);
        }
    }

    public void initEvent() {
    }

    /** Shows the page below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // The frame is inflated without a parent, then the page is inflated into base_content and
        // attached there. Calling this again builds a fresh frame and TitleBar, dropping any
        // buttons set on the old one.
        View frame = getLayoutInflater().inflate(R.layout.base_title_frame, null);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(frame);
        mTitleBar = new TitleBar(frame.findViewById(R.id.title_bar));
        // Copies the activity title into the new bar, because a setTitle made before this point
        // had no bar to update.
        mTitleBar.setTitle(getTitle());
    }

    // ---- title bar -------------------------------------------------------------------------

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /** Also shown in the title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The check covers a setTitle call made before setContentView; that title still reaches
        // the bar, because setContentView copies getTitle().
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /** Left button "back": closes the screen. */
    public void setLeftButtonDefaultClick() {
        mTitleBar.setLeftButton(getText(R.string.base_title_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setLeftButtonClick(int drawableRes, View.OnClickListener l) {
        mTitleBar.setLeftButton(drawableRes, l);
    }

    public void setRightButtonClick(int drawableRes, View.OnClickListener l) {
        mTitleBar.setRightButton(drawableRes, l);
    }

    public void setRightButtonClick(String text, View.OnClickListener l) {
        mTitleBar.setRightButton(text, l);
    }

    // ---- views and navigation --------------------------------------------------------------

    public Button findButtonById(int id) {
        // A cast on findViewById: it gives null when the id is absent and throws
        // ClassCastException when the view is not a Button.
        return (Button) findViewById(id);
    }

    public LinearLayout findLinearLayoutById(int id) {
        return (LinearLayout) findViewById(id);
    }

    /** Screens that register themselves as click listener override this. */
    @Override
    public void onClick(View v) {
    }

    public void forward(Class<?> cls) {
        forward(cls, null);
    }

    /**
     * Starts the screen with no extra flags, so this screen stays below it on the back stack; a
     * null b sends no extras.
     */
    public void forward(Class<?> cls, Bundle b) {
        Intent intent = new Intent(this, cls);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    // ---- commands --------------------------------------------------------------------------

    /** Loading text of the next sendSynchCmd made without a DialogTxt. */
    public void setLoadingText(int resId) {
        // Only the next command sees this value: runCmd reads it once and then clears it.
        nextLoadingText = resId;
    }

    public void sendSynchCmd(RunActionSynch action, int tag) {
        runCmd(action, tag, true, false, null, null);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading) {
        runCmd(action, tag, showLoading, false, null, null);
    }

    /** errorBack: a timeout closes the screen instead of showing the timeout dialog. */
    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack) {
        runCmd(action, tag, showLoading, errorBack, null, null);
    }

    /** params come back (copied) in the bundle of cmdCallBack / onFail. */
    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack, Bundle params) {
        runCmd(action, tag, showLoading, errorBack, null, params);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, DialogTxt txt) {
        runCmd(action, tag, showLoading, false, txt, null);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, DialogTxt txt, Bundle params) {
        runCmd(action, tag, showLoading, false, txt, params);
    }

    private void runCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack,
                        DialogTxt txt, Bundle params) {
        // Example: setLoadingText(R.string.x) followed by sendSynchCmd(action, 1) gives a new
        // DialogTxt with the default fail and timeout texts and loading text x. If the caller
        // passes its own DialogTxt, that one wins and the pending text is dropped.
        if (txt == null && nextLoadingText != 0) {
            txt = new DialogTxt();
            txt.setLoadingTxt(nextLoadingText);
        }
        // Cleared on every path, so a pending text never carries over to a later command.
        nextLoadingText = 0;
        // A new engine is created for each command, and the screen is passed as both constructor
        // arguments.
        CmdMsgCallback cmd = new CmdMsgCallback(this, this);
        cmd.setAction(action);
        cmd.setTag(tag);
        cmd.setIsShowLoading(showLoading);
        cmd.setIsErrorBack(errorBack);
        cmd.setParams(params);
        cmd.setTxt(txt);
        // All settings are made before run(), which starts the command with them.
        cmd.run();
    }

    /** A loading dialog outside the command engine; may be called from any thread. */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread may run this after the screen has begun closing; in that case no
                // dialog is shown.
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new IxvizoLoadingDialog(BaseActivityIxvizo.this);
                }
                loadingDialog.setMessage(R.string.tip_loading);
                loadingDialog.show();
            }
        });
    }

    /** May be called from any thread. */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /** Success of a command: the page's hook is cmdCallBack(int). */
    @Override
    public void cmdCallBack(int tag, Bundle b) {
        // The bundle is dropped here; screens that need the answer's data override this
        // two-argument method instead.
        cmdCallBack(tag);
    }

    protected void cmdCallBack(int tag) {
    }

    @Override
    public void onTimeout(int tag) {
    }

    @Override
    public void onFail(int tag, Bundle b) {
    }

    // ---- data changes ----------------------------------------------------------------------

    public void sendDataChangeBroadcast(int tag, Bundle b) {
        DataChangeBus.send(this, tag, b);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
    }
}
