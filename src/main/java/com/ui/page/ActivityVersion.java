/*
 * Firmware screen. initData shows the cached version state and at once starts a check. The check's
 * result, the upgrade's result and any timeout all redraw through showVersion, which reads the
 * version, isLatest and the cloud version from baseDevice. The upgrade button appears only when
 * isLatest is false, and it asks for confirmation before SEND_STARTOTA_NEW is run. A completed
 * upgrade also shows a toast and broadcasts tag 9, on which ActivitySetCommon refreshes its badge.
 */
package com.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvinix.znlib.util.MyToast;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;

/**
 * Firmware of the device named by "mac": shows its version, asks the cloud whether a newer one
 * exists (SEND_CHECKOTA) and, if so, offers the upgrade (SEND_STARTOTA_NEW, which succeeds once
 * the device reports the cloud version). A finished upgrade is announced with tag 9.
 */
public class ActivityVersion extends BaseControlActivity {

    /**
     * Tags of the two commands, handed back to cmdCallBack.
     */
    private static final int CHECK = 1;
    private static final int UPGRADE = 2;

    private TextView mCurrentTxt, mStateTxt;
    private Button mUpgradeBtn;

    @Override
    public void initView() {
        setContentView(R.layout.activity_version);
        mCurrentTxt = (TextView) findViewById(R.id.version_current);
        mStateTxt = (TextView) findViewById(R.id.version_state);
        mUpgradeBtn = findButtonById(R.id.version_upgrade);
    }

    @Override
    public void initData() {
        super.initData();
        // Leaves before showVersion or the check, since both read baseDevice.
        if (!deviceNotNull()) {
            finish();
            return;
        }
        // The last known state first, then a fresh check.
        showVersion();
        sendSynchCmd(new RunActionSynch() {
            @Override
            public void run(IWifiMsgCallback cb) throws Exception {
                baseDevice.SEND_CHECKOTA(cb);
            }
        }, CHECK, true, new DialogTxt(R.string.page_version_checking,
                R.string.page_version_check_fail, R.string.page_version_check_fail));
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        getTitleBar().setTitle(R.string.page_set_common_upgrade);
    }

    @Override
    public void initEvent() {
        mUpgradeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version_upgrade) {
            DialogTxt txt = new DialogTxt(R.string.page_version_upgrading, R.string.page_version_upgrade_fail,
                    R.string.page_version_upgrade_fail, R.string.page_version_upgrade_confirm);
            // Confirm mode: the upgrade is sent only after the user agrees.
            txt.setConfirm(true);
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback cb) throws Exception {
                    baseDevice.SEND_STARTOTA_NEW(cb);
                }
            }, UPGRADE, true, txt);
        }
    }

    @Override
    protected void cmdCallBack(int tag) {
        switch (tag) {
            // A finished check only redraws, and the button's visibility follows the fresh
            // isLatest.
            case CHECK:
                showVersion();
                break;
            case UPGRADE:
                showVersion();
                MyToast.showShort(R.string.page_version_upgrade_success);
                // Tag 9 is the one ActivitySetCommon listens for to read getIsLatest again.
                sendDataChangeBroadcast(9, null);
                break;
        }
    }

    @Override
    public void onTimeout(int tag) {
        // A timed-out upgrade may still have changed the state (isLatest is cleared when it starts).
        showVersion();
    }

    private void showVersion() {
        mCurrentTxt.setText(getString(R.string.page_version_current, baseDevice.getVersion()));
        // When isLatest is false, the state line names the cloud version and the button appears;
        // when it is true, the button is hidden so no upgrade can be started.
        if (baseDevice.getIsLatest()) {
            mStateTxt.setText(R.string.page_version_latest);
            mUpgradeBtn.setVisibility(View.GONE);
        } else {
            mStateTxt.setText(getString(R.string.page_version_new, baseDevice.getCloudverison()));
            mUpgradeBtn.setVisibility(View.VISIBLE);
        }
    }
}
