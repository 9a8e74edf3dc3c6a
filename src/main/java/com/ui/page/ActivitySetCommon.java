/*
 * Settings hub for one device. Each button either opens another screen with the mac bundle
 * (EditName for a result, ActivityVersion, ActivityDel) or runs a device command through
 * sendSynchCmd under a tag. cmdCallBack acts on that tag: a rename updates the label and
 * broadcasts tags 5 and 4, a loaded guest list opens ShareDevice, and a reset broadcasts tag 4 and
 * closes the screens. The new-version badge follows baseDevice.getIsLatest at start and whenever
 * tag 9 arrives.
 */
package com.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.util.MyToast;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;

/**
 * Common settings of a real device named by "mac": rename, share, firmware, factory reset and
 * delete. Virtual devices have the same list in ActivityEOEdit.
 */
public class ActivitySetCommon extends BaseControlActivity {

    /**
     * Tags given to sendSynchCmd and switched on in cmdCallBack.
     */
    private static final int RENAME = 1;
    private static final int GUEST_LIST = 2;
    private static final int RESET = 3;
    /** Request code of EditName. */
    private static final int EDIT_NAME = 99;
    /** A Wi-Fi device drops a longer name without answering (BaseDevice.ModifyName). */
    private static final int MAX_NAME_BYTES = 14;

    private TextView mDevNameTxt;
    private Button mNameBtn, mShareBtn, mResetBtn, mDelBtn;
    private FrameLayout mUpgradeBtn;
    private ImageView mNewVersionBadge;

    @Override
    public void initView() {
        setContentView(R.layout.activity_set_common);
        mDevNameTxt = (TextView) findViewById(R.id.set_common_device_name);
        mNameBtn = findButtonById(R.id.set_common_name);
        mShareBtn = findButtonById(R.id.set_common_share);
        mUpgradeBtn = (FrameLayout) findViewById(R.id.set_common_upgrade);
        mNewVersionBadge = (ImageView) findViewById(R.id.set_common_new_version);
        mResetBtn = findButtonById(R.id.set_common_reset);
        mDelBtn = findButtonById(R.id.set_common_delete);
    }

    @Override
    public void initData() {
        super.initData();
        // Closes the screen when no device is bound, before any view is filled from baseDevice.
        if (!deviceNotNull()) {
            finish();
            return;
        }
        mDevNameTxt.setText(baseDevice.getAucDesc());
        showBadge();
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        getTitleBar().setTitle(R.string.page_set_common_title);
    }

    @Override
    public void initEvent() {
        mNameBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mUpgradeBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button needs the device, so a click after it has gone does nothing.
        if (!deviceNotNull()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.set_common_name) {
            Intent i = new Intent(this, EditName.class);
            // The name goes as a String extra; EditName reads it as a CharSequence, which accepts
            // a String.
            i.putExtra("data", baseDevice.getAucDesc());
            i.putExtra("title", getString(R.string.page_device_name));
            startActivityForResult(i, EDIT_NAME);
        } else if (id == R.id.set_common_share) {
            // The guest list is loaded first; ShareDevice checks new names against it.
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback cb) throws Exception {
                    SyncDeviceUtil.GetGuestList(baseDevice, cb);
                }
            }, GUEST_LIST, true, new DialogTxt(R.string.tip_loading, R.string.share_dialog_fail,
                    R.string.share_dialog_fail));
        } else if (id == R.id.set_common_upgrade) {
            forward(ActivityVersion.class, getMacBundle());
        } else if (id == R.id.set_common_reset) {
            DialogTxt txt = new DialogTxt(R.string.page_reset_ing, R.string.page_reset_fail,
                    R.string.page_reset_fail, R.string.page_reset_confirm);
            txt.setConfirm(true);
            // Maps a refusal with fail_notnear to its own message instead of the generic failure
            // text.
            txt.addFailStatus(IWifiMsgCallback.fail_notnear, R.string.page_reset_not_near);
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback cb) throws Exception {
                    baseDevice.SEND_RESET(cb);
                }
            }, RESET, true, txt);
        } else if (id == R.id.set_common_delete) {
            forward(ActivityDel.class, getMacBundle());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed edit that carries data is acted on; a cancelled EditName or any other
        // request code goes straight to the superclass.
        if (requestCode == EDIT_NAME && resultCode == RESULT_OK && data != null && deviceNotNull()) {
            // Final so that the anonymous action can capture it.
            final String name = data.getStringExtra("data");
            // The limit counts the bytes from ByteUtil.StringTobyte, not characters, so a name
            // shorter than 14 characters can still be refused.
            if (ByteUtil.StringTobyte(name).length > MAX_NAME_BYTES) {
                MyToast.showShort(R.string.page_name_too_long);
            } else {
                sendSynchCmd(new RunActionSynch() {
                    @Override
                    public void run(IWifiMsgCallback cb) throws Exception {
                        baseDevice.SEND_ALTERDEVICEINFORMATION(name, cb);
                    }
                }, RENAME, true);
            }
        }
        // super runs for every result, the handled EDIT_NAME one included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void cmdCallBack(int tag) {
        switch (tag) {
            case RENAME:
                // The label and the tag 5 bundle are read back from baseDevice, not from the typed
                // name.
                mDevNameTxt.setText(baseDevice.getAucDesc());
                Bundle name = new Bundle();
                name.putString("name", baseDevice.getAucDesc());
                sendDataChangeBroadcast(5, name);
                sendDataChangeBroadcast(4, null);
                break;
            case GUEST_LIST:
                // getMacBundle gets the title and input hint that ShareDevice reads as "title" and
                // "hintcontent".
                Bundle share = getMacBundle();
                share.putString("title", getString(R.string.share_title_name));
                share.putString("hintcontent", getString(R.string.share_activity_inputname));
                forward(ShareDevice.class, share);
                break;
            case RESET:
                // As with delete, the lists are told with tag 4 and then finishProgram(0) closes
                // the screens.
                sendDataChangeBroadcast(4, null);
                ActivityStackControlUtil.finishProgram(0);
                break;
        }
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        // Tag 9: the firmware state changed (ActivityVersion).
        if (tag == 9 && deviceNotNull()) {
            showBadge();
        }
    }

    private void showBadge() {
        // The badge is visible only while the device reports that it is not on the latest
        // firmware.
        mNewVersionBadge.setVisibility(baseDevice.getIsLatest() ? View.GONE : View.VISIBLE);
    }
}
