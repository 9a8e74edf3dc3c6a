/*
 * Device removal screen. initData closes the screen at once when no device is bound and otherwise
 * shows the device name. The delete button passes a removal action and confirm texts to
 * sendSynchCmd under tag DELETE. Only when cmdCallBack receives DELETE does the screen broadcast
 * tag 4 and call finishProgram(0).
 */
package com.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;

/**
 * Deletes the device named by "mac" after a confirm. SEND_REMOVEDEVICE(cb) deletes the cloud
 * record and, once the cloud agrees, the local one; then the lists redraw (tag 4) and every
 * screen above the main one closes.
 */
public class ActivityDel extends BaseControlActivity {

    /**
     * Tag given to sendSynchCmd and compared again in cmdCallBack to tell which command finished.
     */
    private static final int DELETE = 1;

    private TextView mDevNameTxt;
    private Button mDelBtn;

    @Override
    public void initView() {
        setContentView(R.layout.activity_del);
        mDevNameTxt = (TextView) findViewById(R.id.del_device_name);
        mDelBtn = findButtonById(R.id.del_btn);
    }

    @Override
    public void initData() {
        super.initData();
        // Without a device there is nothing to name or delete, so the screen finishes before
        // reading baseDevice.
        if (!deviceNotNull()) {
            finish();
            return;
        }
        mDevNameTxt.setText(baseDevice.getAucDesc());
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        getTitleBar().setTitle(R.string.page_set_common_delete);
    }

    @Override
    public void initEvent() {
        mDelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_btn && deviceNotNull()) {
            // Confirm mode: nothing is sent until the user confirms.
            DialogTxt txt = new DialogTxt(R.string.page_del_ing, R.string.page_del_fail,
                    R.string.page_del_fail, R.string.page_del_confirm);
            txt.setConfirm(true);
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback cb) throws Exception {
                    baseDevice.SEND_REMOVEDEVICE(cb);
                }
            }, DELETE, true, txt);
        }
    }

    @Override
    protected void cmdCallBack(int tag) {
        if (tag == DELETE) {
            // Tag 4 goes out before finishProgram(0), so the change is announced while this screen
            // still exists.
            sendDataChangeBroadcast(4, null);
            ActivityStackControlUtil.finishProgram(0);
        }
    }
}
