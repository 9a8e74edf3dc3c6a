/*
 * Settings screen for one gateway device (baseDevice): it shows the device name and a new-version
 * badge, and lets the user rename, reset, delete, upgrade, edit or share the device. onClick
 * either opens another page or starts a device command through sendSynchCmd with an int tag. The
 * outcome comes back under that same tag through cmdCallBack(tag, bundle), onTimeout or onFail.
 * revertDialog and deleteDialog are built in onClick and reused by those handlers to show progress
 * and close. A rename goes through EditName: its result arrives in onActivityResult under request
 * code 99, and the resulting command is tagged 1048613.
 */
package com.ui.egateway.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.dialog.IxvizoCheckDialog;
import com.ui.dialog.IxvizoDialog;
import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.Util;
import com.ui.page.ActivityDel;
import com.ui.page.ActivityVersion;
import com.ui.page.EditName;
import com.ui.page.ShareDevice;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.util.MyToast;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

public class ActivityEOEdit extends BaseActivityEO {
    private Button mSetBoxNameBtn, mSetBoxResetBtn, mSetBoxDelBtn;

    private FrameLayout mSetBoxUpgradeBtn;

    private TextView mDevNameTxt, mRemoteIdTxt;

    private Button mEditDeviceBtn, mShare;

    private FrameLayout mRemoteIdCon;

    /**
     * Each is rebuilt on every reset or delete click and read again by the command handlers. Both
     * stay null until their button is used, which is why onTimeout and onFail check them before
     * dismissing.
     */
    private IxvizoCheckDialog revertDialog, deleteDialog;

    /**
     * Tag for the factory-reset command. The same value selects the reset branch in cmdCallBack,
     * onTimeout and onFail.
     */
    private final static int REVERT = 0x104;

    /**
     * Every use is null-checked, so a layout without icon_new_version still works.
     */
    private ImageView newVersionBadge;


    @Override
    public void initView() {
        // The layout must be set before the lookups below, or findViewById returns null for each
        // of them.
        setContentView(R.layout.activity_eo_edit);
        mSetBoxNameBtn = findButtonById(R.id.set_box_name);
        mSetBoxResetBtn = findButtonById(R.id.set_box_reset);
        mSetBoxUpgradeBtn = (FrameLayout) findViewById(R.id.set_box_upgrade);
        mSetBoxDelBtn = findButtonById(R.id.set_box_delete);
        mDevNameTxt = (TextView) findViewById(R.id.device_name);
        mRemoteIdTxt = (TextView) findViewById(R.id.remote_value);
        mEditDeviceBtn = findButtonById(R.id.edit_device);
        mRemoteIdCon = (FrameLayout) findViewById(R.id.remote_id_con);
        newVersionBadge = (ImageView) findViewById(R.id.icon_new_version);
        mShare=findButtonById(R.id.share);

    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        mDevNameTxt.setText(baseDevice.getAucDesc());
        // Virtual devices, judged by class SKU, lose reset, upgrade and share and show the remote
        // id row instead. Only the custom subset also gets the edit button; for other devices it
        // keeps its visibility from the layout.
        if (ESKUClass.isVirDevice(baseDevice.getClassSKU())) {
            mSetBoxResetBtn.setVisibility(View.GONE);
            mSetBoxUpgradeBtn.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mRemoteIdCon.setVisibility(View.VISIBLE);
            mRemoteIdTxt.setText(getRemoteId());
            if (ESKUClass.isVirCustom(baseDevice.getClassSKU())) {
                mEditDeviceBtn.setVisibility(View.VISIBLE);
            }
        }
        // The badge is shown only while the device reports it is not on the latest version;
        // dataChangeHander repeats this check for tag 9.
        if (baseDevice.getIsLatest()) {
            if (newVersionBadge != null) {
                newVersionBadge.setVisibility(View.GONE);
            }
        } else {
            if (newVersionBadge != null) {
                newVersionBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initEvent() {
        // Every button routes to onClick, which dispatches on the view id.
        mSetBoxNameBtn.setOnClickListener(this);
        mSetBoxResetBtn.setOnClickListener(this);
        mSetBoxUpgradeBtn.setOnClickListener(this);
        mSetBoxDelBtn.setOnClickListener(this);
        mEditDeviceBtn.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_box_name) {
            // The current name goes out under "data", and the edited name comes back under the
            // same key. Request code 99 is the case onActivityResult handles.
            Intent i = new Intent(ActivityEOEdit.this, EditName.class);
            i.putExtra("data", mDevNameTxt.getText());
            i.putExtra("title", getString(R.string.device_name));
            startActivityForResult(i, 99);

        } else if (id == R.id.set_box_reset) {
            // The first button only closes the dialog. The second swaps in the in-progress text
            // and sends the reset under REVERT, leaving the dialog open until cmdCallBack,
            // onTimeout or onFail closes it.
            revertDialog = new IxvizoCheckDialog(this);
            revertDialog.setMessage(R.string.tip_check_recovery).setBtnText(R.string.cancle)
                    .setBtnText2(R.string.confirm).setOnClickListener(new IxvizoDialog.DialogClick() {
                        @Override
                        public void onClick(IxvizoDialog dialog) {
                            dialog.dismiss();
                        }
                    }).setOnClickListener2(new IxvizoDialog.DialogClick() {
                        @Override
                        public void onClick(IxvizoDialog dialog) {
                            revertDialog.setMessage(R.string.tip_restore_factory_settings_ing);
                            sendSynchCmd(new RunActionSynch() {
                                @Override
                                public void run(IWifiMsgCallback cb) throws Exception {
                                    baseDevice.SEND_RESET(cb);
                                }
                            }, REVERT, true);
                        }
                    }).show();
        } else if (id == R.id.set_box_upgrade) {
            forward(ActivityVersion.class, getMacBundle());

        } else if (id == R.id.set_box_delete) {
            // Virtual devices are removed here after a red confirm dialog; other devices are
            // handed to the ActivityDel page with their MAC.
            if (ESKUClass.isVirDevice(baseDevice.getClassSKU())) {
                deleteDialog = new IxvizoCheckDialog(this, IxvizoDialog.Mode.RED);
                deleteDialog.setMessage(R.string.tip_check_delete).setBtnText(R.string.cancle)
                        .setBtnText2(R.string.confirm).setOnClickListener(new IxvizoDialog.DialogClick() {
                            @Override
                            public void onClick(IxvizoDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setOnClickListener2(new IxvizoDialog.DialogClick() {
                            @Override
                            public void onClick(IxvizoDialog dialog) {
                                deleteDialog.setMessage(R.string.tip_del_ing);
                                // The outer command, tagged 512, only starts the inner one and
                                // ends. Completion is reported under 1048579, which cmdCallBack
                                // handles.
                                sendSynchCmd(new RunActionSynch() {

                                    @Override
                                    public void run(IWifiMsgCallback cb) throws Exception {
                                        sendSynchCmd(new RunActionSynch() {
                                            @Override
                                            public void run(IWifiMsgCallback cb) throws Exception {
                                                baseDevice.SEND_REMOVEDEVICE(cb);
                                            }
                                        }, 1048579);
                                        cb.onSucess();
                                    }
                                }, 512, true);
                            }
                        }).show();
            } else {
                forward(ActivityDel.class, getMacBundle());
            }
        } else if (id == R.id.edit_device) {
            Bundle data = new Bundle();
            // The custom page is reopened in edit mode for this device, located by its MAC.
            data.putByteArray("mac", baseDevice.getMac());
            data.putBoolean("is_edit", true);
            forward(ActivityEOTCCustom.class, data);
        }else if(id== R.id.share){
            // A null result means the device cannot be shared, and only a toast appears. Otherwise
            // the guest list is requested under tag 1048592, with dt supplying the share-failure
            // strings, and the share page opens from cmdCallBack.
            String url= ScanQRCodeUtil.ShareDevice(baseDevice);
            if(url==null){
                MyToast.showShort(com.ui.commonui.R.string.sd_tip_cannot_be_shared);//无法分享
            }else {
                DialogTxt dt=new DialogTxt(-1,com.ui.commonui.R.string.share_dialog_fail,com.ui.commonui.R.string.share_dialog_fail);
                sendSynchCmd(new RunActionSynch() {
                    @Override
                    public void run(IWifiMsgCallback msgCallbacks) throws Exception {
                        SyncDeviceUtil.GetGuestList(baseDevice,msgCallbacks);
                    }
                },1048592,true,dt);

            }
        }
    }

    @Override
    protected void cmdCallBack(int tag) {
        switch (tag) {
            case 2:
                ActivityStackControlUtil.finishProgram(0);
                break;

            default:
                break;
        }
    }

    @Override
    public void cmdCallBack(int tag, Bundle b) {
        // The base handler runs first, then the tag picks what this screen does with the result.
        super.cmdCallBack(tag, b);
        switch (tag) {
            case REVERT:
                // A successful reset shows the success text, broadcasts change 21, calls
                // finishProgram(0) and closes the dialog.
                revertDialog.setMessage(R.string.tip_revert_success);
                sendDataChangeBroadcast(21, null);
                ActivityStackControlUtil.finishProgram(0);
                revertDialog.dismiss();
                break;
            case 1048579:
                deleteDialog.setMessage(R.string.tip_del_success);
                // The cache is keyed by the MAC as a hex string, so the deleted device's entries
                // (learned marker, remote id) are dropped by that key.
                String key = Util.toHexString(baseDevice.getMac());
                MyApplication.mCache.remove(key);
                MyApplication.mCache.remove(key + REMOTE_ID_SUFFIX);
                ActivityStackControlUtil.finishProgram(1);
                sendDataChangeBroadcast(21, null);
                deleteDialog.dismiss();
                break;
            case 1048613:
                // After a rename the label is re-read from baseDevice rather than from the entered
                // text. Changes 8 and 21 are then broadcast, along with change 5 carrying the new
                // name under "name".
                mDevNameTxt.setText(baseDevice.getAucDesc());
                sendDataChangeBroadcast(8, null); //发送广播通知设备页面跟新
                sendDataChangeBroadcast(21, null);
                Bundle data = new Bundle();
                data.putString("name", baseDevice.getAucDesc());
                sendDataChangeBroadcast(5, data);
                break;

            case 1048592:
                // The share page gets the MAC bundle plus the title and hint strings it displays.
                Bundle share=getMacBundle();
                share.putString("title",getString(com.ui.commonui.R.string.share_title_name));//标题
                share.putString("hintcontent",getString(com.ui.commonui.R.string.share_activity_inputname));
                forward(ShareDevice.class,share);
                break;
        }
    }

    @Override
    public void onTimeout(int tag) {
        // Only a reset gets a timeout toast. The dialogs are closed on a timeout for any tag.
        if (tag == REVERT) {
            MyToast.showShort(R.string.tip_reset_timeout);
        }
        if (revertDialog != null) {
            revertDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onFail(int tag, Bundle b) {
        // Only a failed reset gets the same-network toast. The dialogs are closed on failure for
        // any tag.
        if (tag == REVERT) {
            MyToast.showShort(R.string.tip_is_in_the_same_network);
        }
        if (revertDialog != null) {
            revertDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void dataChangeHander(int tag, Bundle data) {
        // Tag 9 re-runs the badge check from initData, and baseDevice is null-checked first.
        super.dataChangeHander(tag, data);
        switch (tag) {
            case 9:
                if (baseDevice != null) {
                    if (baseDevice.getIsLatest()) {
                        if (newVersionBadge != null) {
                            newVersionBadge.setVisibility(View.GONE);
                        }
                    } else {
                        if (newVersionBadge != null) {
                            newVersionBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled, but the super call below runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 99:
                    if (data != null) {
                        final String name = data.getStringExtra("data");
                        // The name is final so the anonymous runner can capture it. It is sent
                        // under tag 1048613, whose success branch refreshes the label.
                        sendSynchCmd(new RunActionSynch() {
                            @Override
                            public void run(IWifiMsgCallback cb) throws Exception {
                                baseDevice.SEND_ALTERDEVICEINFORMATION(name, cb);
                                Thread.sleep(1000);
                            }
                        }, 1048613, true);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
