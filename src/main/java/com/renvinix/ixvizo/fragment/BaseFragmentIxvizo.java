/*
 * Gives fragment screens the activity base's template. onCreateView registers the data-change
 * listener, then runs initView, initData, initTitleBar and initEvent once and keeps the built view
 * for later calls. setContentView must run inside initView, because it needs the inflater and
 * container that onCreateView saved, and it sets the root that findViewById and the title bar use.
 * Commands go through runCmd into a CmdMsgCallback; a loading text set with setLoadingText is used
 * once, by the next command. onAttach keeps the application context that registration, sending and
 * the unregister in onDestroy all use.
 */
package com.renvinix.ixvizo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elight.ixvizo.R;
import com.renvinix.znlib.base.BaseInterface;
import com.ui.callback.AppCmdCallback;
import com.ui.callback.CmdMsgCallback;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.DataChangeBus;
import com.ui.commonui.TitleBar;

/**
 * Base of the fragment screens, the fragment twin of com.ui.commonui.BaseActivityIxvizo.
 * The first onCreateView runs the template initView() (which calls setContentView),
 * initData(), initTitleBar(), initEvent(); the view is kept and given back on later
 * onCreateView calls. The title bar above the page shows once a title-bar method is used.
 * <p>
 * Commands (sendSynchCmd), their results (cmdCallBack / onTimeout / onFail) and the data-change
 * bus (sendDataChangeBroadcast / dataChangeHander) work as in the activity base.
 */
public abstract class BaseFragmentIxvizo extends Fragment
        implements BaseInterface, AppCmdCallback, DataChangeBus.Listener {

    /**
     * Null until setContentView runs; once it is set, later onCreateView calls return the kept
     * view instead of rebuilding it.
     */
    private View mRootView;
    /**
     * Saved from the first onCreateView for setContentView; the container only supplies layout
     * params, since the frame is inflated without being attached.
     */
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private TitleBar mTitleBar;

    /** Loading text of the next command sent without a DialogTxt; 0 = default texts. */
    private int nextLoadingText;

    private BroadcastReceiver dataChangeReceiver;

    /** Kept from onAttach, so a broadcast sent from a worker thread after a detach still works. */
    private Context mAppContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            // Back from the back stack: the same view, detached from its former parent.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            // Android refuses to add a view that still has a parent, so the view is removed from
            // its former parent before it is handed back.
            if (parent != null) {
                parent.removeView(mRootView);
            }
            return mRootView;
        }
        mInflater = inflater;
        mContainer = container;
        // Registered before the template, so data changes sent from initData reach this screen too.
        if (dataChangeReceiver == null) {
            // The null check keeps a single registration while the receiver is held; onDestroy
            // unregisters it and clears the field.
            dataChangeReceiver = DataChangeBus.register(mAppContext, this);
        }
        // Order matters: initData can use the views made in initView, initTitleBar runs with the
        // data already loaded, and initEvent comes last, when everything is in place.
        initView();
        initData();
        initTitleBar();
        initEvent();
        // Null when initView never called setContentView, which leaves the fragment without a
        // view.
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Runs before super, and the field is cleared afterwards so a later unregister can't reuse
        // the old receiver.
        DataChangeBus.unregister(mAppContext, dataChangeReceiver);
        dataChangeReceiver = null;
        super.onDestroy();
    }

    // ---- template -------------------------------------------------------------------------

    public void initView() {
    }

    public void initTitleBar() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    /** Inflates the page of this fragment (below a title bar that stays hidden until used). */
    public void setContentView(int layoutResID) {
        // The frame takes its layout params from the container but is not attached; the page is
        // then inflated straight into base_content.
        View frame = mInflater.inflate(R.layout.base_title_frame, mContainer, false);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.base_content);
        mInflater.inflate(layoutResID, content, true);
        mTitleBar = new TitleBar(frame.findViewById(R.id.title_bar));
        // Hidden by default, so a page that never touches the title bar shows only its content.
        mTitleBar.setVisible(false);
        mRootView = frame;
    }

    public View findViewById(int id) {
        // Precondition: setContentView has run; before that mRootView is null and this throws.
        return mRootView.findViewById(id);
    }

    // ---- title bar -------------------------------------------------------------------------

    public TitleBar getTitleBar() {
        // Any access shows the bar, including a call made only to read it.
        mTitleBar.setVisible(true);
        return mTitleBar;
    }

    public void setLeftButtonClick(int drawableRes, View.OnClickListener l) {
        getTitleBar().setLeftButton(drawableRes, l);
    }

    public void setRightButtonClick(int drawableRes, View.OnClickListener l) {
        getTitleBar().setRightButton(drawableRes, l);
    }

    // ---- navigation ------------------------------------------------------------------------

    public void forward(Class<?> cls) {
        forward(cls, null);
    }

    public void forward(Class<?> cls, Bundle b) {
        Intent intent = new Intent(getActivity(), cls);
        // With a null bundle the activity starts with no extras, as forward(cls) does.
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    // ---- commands --------------------------------------------------------------------------

    /** Loading text of the next sendSynchCmd made without a DialogTxt. */
    public void setLoadingText(int resId) {
        // Consumed by the very next runCmd, whatever that call is given, so it never carries over
        // to a second command.
        nextLoadingText = resId;
    }

    public void sendSynchCmd(RunActionSynch action, int tag) {
        runCmd(action, tag, true, false, null, null);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading) {
        runCmd(action, tag, showLoading, false, null, null);
    }

    /** errorBack: a timeout closes the host activity instead of showing the timeout dialog. */
    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack) {
        runCmd(action, tag, showLoading, errorBack, null, null);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack, Bundle params) {
        runCmd(action, tag, showLoading, errorBack, null, params);
    }

    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, DialogTxt txt) {
        runCmd(action, tag, showLoading, false, txt, null);
    }

    /** params come back (copied) in the bundle of cmdCallBack / onFail. */
    public void sendSynchCmd(RunActionSynch action, int tag, boolean showLoading, DialogTxt txt, Bundle params) {
        runCmd(action, tag, showLoading, false, txt, params);
    }

    private void runCmd(RunActionSynch action, int tag, boolean showLoading, boolean errorBack,
                        DialogTxt txt, Bundle params) {
        // For example, setLoadingText(R.string.x) followed by sendSynchCmd(a, 5) builds a
        // DialogTxt with x; had the call passed its own DialogTxt, that one would be used and x
        // dropped.
        if (txt == null && nextLoadingText != 0) {
            txt = new DialogTxt();
            txt.setLoadingTxt(nextLoadingText);
        }
        // Reset on every command, so the pending text applies once and the next command falls back
        // to the default texts.
        nextLoadingText = 0;
        CmdMsgCallback cmd = new CmdMsgCallback(this, this);
        cmd.setAction(action);
        cmd.setTag(tag);
        cmd.setIsShowLoading(showLoading);
        cmd.setIsErrorBack(errorBack);
        cmd.setParams(params);
        cmd.setTxt(txt);
        // Every setting has to be on the callback before run, which starts the command.
        cmd.run();
    }

    /** Success of a command: the page's hook is cmdCallBack(int). */
    @Override
    public void cmdCallBack(int tag, Bundle b) {
        // A subclass that overrides this two-argument form must call super, or the
        // cmdCallBack(int) hook never runs; DeviceFragment does so.
        cmdCallBack(tag);
    }

    protected void cmdCallBack(int tag) {
    }

    /**
     * Empty hooks; a page overrides them to react to a timeout or failure of its own tags.
     */
    @Override
    public void onTimeout(int tag) {
    }

    @Override
    public void onFail(int tag, Bundle b) {
    }

    // ---- data changes ----------------------------------------------------------------------

    public void sendDataChangeBroadcast(int tag, Bundle b) {
        DataChangeBus.send(mAppContext, tag, b);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
    }
}
