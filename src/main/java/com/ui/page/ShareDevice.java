/*
 * Guest name entry for sharing. On Next the trimmed name must pass three checks in order: it is
 * not empty, it is at most 32 bytes, and it is not already a key of SyncDeviceUtil.getGuestlist().
 * Only then is it stored in guestName and the cloud asked through CheckShareAvaliable. When that
 * command reports CHECK_SHARE, the mac bundle plus "fri_name" opens ActivityShare.
 */
package com.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvinix.znlib.util.MyToast;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;

/**
 * Asks the name of the guest the device named by "mac" is shared with ("title" and "hintcontent"
 * extras give the title and the input hint). The caller has loaded the device's guests
 * (SyncDeviceUtil.GetGuestList). Once the cloud agrees the device can be shared, ActivityShare
 * shows the code for that guest.
 */
public class ShareDevice extends BaseControlActivity {

    private static final int CHECK_SHARE = 1;
    /** The share code holds the guest name in 32 bytes (ScanQRCodeUtil.ShareDevice). */
    private static final int MAX_NAME_BYTES = 32;

    private EditText mNameEdit;
    private Button mNextBtn;
    /**
     * Set just before the check is sent and read in cmdCallBack, so the name forwarded is the one
     * that passed the checks even if the field is edited meanwhile.
     */
    private String guestName;

    @Override
    public void initView() {
        setContentView(R.layout.activity_share_device);
        mNameEdit = (EditText) findViewById(R.id.share_guest_name);
        mNextBtn = findButtonById(R.id.share_next);
    }

    @Override
    public void initData() {
        super.initData();
        mNameEdit.setHint(getIntent().getStringExtra("hintcontent"));
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public void initEvent() {
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other views and a missing device are ignored before any input is read.
        if (v.getId() != R.id.share_next || !deviceNotNull()) {
            return;
        }
        final String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MyToast.showShort(R.string.page_share_name_empty);
        } else if (ByteUtil.StringTobyte(name).length > MAX_NAME_BYTES) {
            MyToast.showShort(R.string.page_share_name_too_long);
        } else if (SyncDeviceUtil.getGuestlist().containsKey(name)) {
            MyToast.showShort(R.string.page_share_name_used);
        } else {
            guestName = name;
            DialogTxt txt = new DialogTxt(R.string.tip_loading, R.string.share_dialog_fail, R.string.share_dialog_fail);
            // A device the cloud reports as not shareable gets its own message rather than the
            // generic failure text.
            txt.addFailStatus(IWifiMsgCallback.fail_sharenotavaliable, R.string.sd_tip_cannot_be_shared);
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback cb) throws Exception {
                    PublicMessageManger.CheckShareAvaliable(baseDevice, cb);
                }
            }, CHECK_SHARE, true, txt);
        }
    }

    @Override
    protected void cmdCallBack(int tag) {
        if (tag == CHECK_SHARE) {
            Bundle b = getMacBundle();
            b.putString("fri_name", guestName);
            forward(ActivityShare.class, b);
        }
    }
}
