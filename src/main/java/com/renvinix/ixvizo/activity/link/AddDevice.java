/*
 * Lists the supported device kinds from the shared device list and lets the user either pick one
 * or scan a QR code to start pairing. A list click or a decoded scan sets hardWarePos, and
 * forwordInfo branches on it. The Bluetooth link type checks the adapter and Bluetooth state, then
 * starts a Bluetooth link behind a progress dialog. Every other type needs a connected non-5G
 * Wi-Fi and an internet probe before moving on to ResetPage. Both the QR decode and the Bluetooth
 * link run through sendSynchCmd, and their outcomes come back by tag through cmdCallBack, onFail
 * and onTimeout.
 */
package com.renvinix.ixvizo.activity.link;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.model.ScanResult;
import com.sdk.opple.wifi.util.NetUtil;
import com.sdk.opple.wifi.util.ScanQRCodeUtil;
import com.ui.callback.DialogTxt;
import com.ui.callback.RunActionSynch;
import com.ui.dialog.IxvizoDialog;
import com.ui.dialog.IxvizoLoadingDialog;
import com.ui.dialog.IxvizoPreDialog;
import com.ui.dialog.helper.SingleButtonRed;
import com.ui.helper.LogAnaHelper;
import com.ui.commonui.BaseActivityIxvizo;
import com.renvinix.ixvizo.activity.web.ResetPage;
import com.renvinix.ixvizo.adapter.AddDeviceAdapter;
import com.renvinix.ixvizo.listener.NullCallback;
import com.renvinix.ixvizo.util.BleHelper;
import com.renvinix.ixvizo.util.IxvizoBoxApplication;
import com.renvinix.ixvizo.util.Util;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.util.MyToast;
import com.renvinix.znlib.view_activity.CaptureActivity;

public class AddDevice extends BaseActivityIxvizo {

    /**
     * Request code for the scanner activity; onActivityResult only acts on this value.
     */
    private static final int reqCode = 100;

    /**
     * Tags handed to sendSynchCmd; the base class reports results under the same tag to
     * cmdCallBack, onFail and onTimeout, so the values must stay distinct.
     */
    private static final int SHARE_DATA_OBTAIN = 5;
    private static final int BLE_CONECT = 6;

    private AddDeviceAdapter addDeviceAdapter;
    private ListView mListView;
    private Button scanBtn;
    protected BleHelper bleHelper;
    /**
     * Link type of the chosen device, -1 until a list item or a scan result sets it; forwordInfo,
     * forwardRestoreFac and sendAddBleDevice all read this field rather than taking it as an
     * argument.
     */
    protected int hardWarePos = -1;
    /**
     * Name from the last decoded QR code; forwardRestoreFac only forwards it when the position is
     * -1.
     */
    private String codeName;
    private IxvizoPreDialog ixvizoPreDialog;
    /**
     * Created during activity construction, so it posts to the UI thread; network callbacks use it
     * to touch dialogs safely from their own thread.
     */
    private Handler handler = new Handler();

    @Override
    public void initView() {
        setContentView(R.layout.add_device);
        mListView = (ListView) findViewById(R.id.add_device_listview);
        scanBtn = (Button) findViewById(R.id.fast_scan_btn);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        // The adapter and the click handler both use IxvizoBoxApplication.deviceDatas, so a
        // clicked position indexes the same entry that was drawn.
        addDeviceAdapter = new AddDeviceAdapter(this, IxvizoBoxApplication.deviceDatas);
        mListView.setAdapter(addDeviceAdapter);

        // forwordInfo uses bleHelper, so initData has to run before any item click.
        bleHelper = new BleHelper(this);
    }

    @Override
    public void initEvent() {
        scanBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                LogAnaHelper.print(R.string.log_click_fast_scan);

                // The scanner only opens when detectionNetwork passes, because a scanned code
                // leads straight into linking.
                if (detectionNetwork()) {
                    Intent intent = new Intent(AddDevice.this, CaptureActivity.class);
                    startActivityForResult(intent, reqCode);
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogAnaHelper.print(R.string.log_chose_conn_type,
                        IxvizoBoxApplication.deviceDatas.get(position).getName());

                // The entry's datapos becomes the link type; it must be stored before forwordInfo,
                // which branches on the field.
                hardWarePos = IxvizoBoxApplication.deviceDatas.get(position).getDatapos();
                forwordInfo(position);


            }
        });
    }


    /**
     * Returns true only when Wi-Fi is connected and Util.is5G() is false; each failure logs and
     * shows its own red dialog itself, so callers just stop on false.
     */
    public boolean detectionNetwork() {
        if (!NetUtil.isWifiConnected(this)) {
            LogAnaHelper.print(R.string.log_link_no_wifi);
            new SingleButtonRed(this, R.string.link_dialog_nowifi).show();
            return false;
        } else if (Util.is5G()) {
            LogAnaHelper.print(R.string.log_5g);
            new SingleButtonRed(this, R.string.link_dialog_not24g).show();
            return false;
        }
        return true;
    }

    /**
     * dataPosition is the list index, or -1 when arriving from a QR scan; it is only passed
     * through to forwardRestoreFac, while the branch is chosen by hardWarePos.
     */
    protected void forwordInfo(final int dataPosition) {


        if (hardWarePos == IxvizoLink.ble_type_xiaoo) {
            // A null BLEadapter means the phone has no Bluetooth, so only a toast is shown and no
            // link starts.
            if (IxvizoBoxApplication.BLEadapter == null) {
                MyToast.showLong(R.string.bluetooth_nonsupport);
            } else {
                //先判断手机蓝牙是否已打开，已打开则蓝牙配网
                bleHelper.isOpenBluetooth(new BleHelper.BleCallback() {
                    @Override
                    public void success() {
                        connectDeviceDialog();
                    }
                });
            }
        } else {
            // Non-Bluetooth types: after the local Wi-Fi check, one loading dialog stays open
            // while NetUtil.isIntnetAva probes internet access.
            if (detectionNetwork()) {
                final IxvizoLoadingDialog dialog = new IxvizoLoadingDialog(this);
                dialog.setMessage(R.string.link_dialog_checking);
                dialog.show();
                NetUtil.isIntnetAva(new NullCallback() {
                    // Both outcomes post through handler, so the dialog is changed on the UI
                    // thread whatever thread the probe answers on.
                    @Override
                    public void onFail_Content(int code) {
                        //提示
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogAnaHelper.print(R.string.log_link_no_network);
                                // Without internet the same loading dialog turns into a yellow
                                // two-button prompt: the first button only closes it, the second
                                // continues to ResetPage anyway.
                                dialog.setMessage(R.string.link_dialog_nonetwork)
                                        .setBtnText(R.string.link_dialog_nonetwork_no)
                                        .setBtnText2(R.string.link_dialog_nonetwork_yes)
                                        .translateMode(IxvizoDialog.Mode.YELLOW)
                                        .dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {

                                            @Override
                                            public void onClick(IxvizoDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }, new IxvizoDialog.DialogClick() {
                                            @Override
                                            public void onClick(IxvizoDialog dialog) {
                                                forwardRestoreFac(dataPosition);
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });

                    }

                    @Override
                    public void onSucess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With internet the flow continues at once; the dialog is
                                // dismissed after the forward call.
                                forwardRestoreFac(dataPosition);
                                dialog.dismiss();
                            }
                        });

                    }
                });

            }
        }
    }

    /**
     * Builds ResetPage extras: item_pos is the list index or -1, and code_name is only set on the
     * scan path, e.g. dataPosition -1 forwards codeName, while dataPosition 3 forwards null.
     */
    protected void forwardRestoreFac(int dataPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("item_pos", dataPosition);
        bundle.putString("code_name", dataPosition == -1 ? codeName : null);
        // For link type -3 the MAC of the first BLE gateway is added; with an empty gateway list
        // the mac key is left out.
        if (hardWarePos == -3 && !DeviceManger.GetBLEGateWayList().isEmpty())
            bundle.putByteArray("mac", DeviceManger.GetBLEGateWayList().get(0).getMac());
        forward(ResetPage.class, bundle);
    }

    private void connectDeviceDialog() {
        ixvizoPreDialog = new IxvizoPreDialog(this, 20500);
        ixvizoPreDialog.setMessage(R.string.tip_link_loading).setBtnText(R.string.forced_stop)
                .setBtnTextColor(R.color.dialog_red).setOnClickListener(new IxvizoDialog.DialogClick() {
            // Force stop ends the same way as a successful Bluetooth link in cmdCallBack: stop the
            // link, broadcast 4, finishProgram(0).
            @Override
            public void onClick(IxvizoDialog dialog) {
                dialog.dismiss();
                IxvizoLink.ForceStopLink();
                sendDataChangeBroadcast(4, null);
                ActivityStackControlUtil.finishProgram(0);
            }
        }).show();
        // The command starts only after the dialog is shown, so the dialog exists when cmdCallBack
        // or onFail dismiss it.
        sendAddBleDevice();
    }

    public void sendAddBleDevice() {
        DialogTxt txt = new DialogTxt();
        // StartBLELink runs with the base class callback; its result returns under tag BLE_CONECT.
        sendSynchCmd(new RunActionSynch() {

            @Override
            public void run(IWifiMsgCallback callback) throws Exception {
                IxvizoLink.StartBLELink(hardWarePos, callback);
            }

        }, BLE_CONECT, false, txt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case reqCode:
                if (resultCode == RESULT_OK) {

                    // DialogTxt maps fail status codes to specific messages so the base class can
                    // show one text per failure; unlisted codes use the texts given to the
                    // constructor.
                    DialogTxt scanDialogTxt = new DialogTxt(R.string.scan_dialog_scaning,
                            R.string.scan_dialog_failtimeout, R.string.scan_dialog_failtimeout);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_illegal, R.string.scan_dialog_qrillegal);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_oldversion,
                            R.string.scan_dialog_oldversioncode);
                    scanDialogTxt.addFailStatus(12, R.string.scan_dialog_codetimeout);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_timeout, R.string.scan_dialog_failtimeout);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_samedevice, R.string.scan_dialog_failinlist);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_downloadlight, R.string.scan_dialog_downloadlight);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_downloadhome, R.string.scan_dialog_downloadhome);
                    scanDialogTxt.addFailStatus(IWifiMsgCallback.fail_sameshare, R.string.scan_dialog_sameshare);
                    // The scanner returns the decoded QR text in the deviceinfo extra;
                    // GetLinkFromQRCode resolves it, and the answer arrives in cmdCallBack under
                    // SHARE_DATA_OBTAIN.
                    final String datas = data.getStringExtra("deviceinfo");

                    sendSynchCmd(new RunActionSynch() {
                        @Override
                        public void run(IWifiMsgCallback callback) throws Exception {
                            ScanQRCodeUtil.GetLinkFromQRCode(datas, callback);
                        }

                    }, SHARE_DATA_OBTAIN, true, scanDialogTxt);

                } else if (resultCode == CaptureActivity.RESULT_CAMERA_ERROR) {
                    // A camera error only shows a toast; any other non-OK result, such as a
                    // cancel, does nothing.
                    MyToast.showShort(R.string.scan_tip_camera_problem_or_occupied);
                }

                break;
        }

        // super runs for every request code, after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only BLE_CONECT failures are handled here: the progress dialog closes and the code value
     * chooses the text, e.g. fail_bleassitant_nodev shows ble_link_no_dev, anything else the
     * generic failure.
     */
    @Override
    public void onFail(int tag, Bundle bundle) {
        super.onFail(tag, bundle);
        if (tag == BLE_CONECT) {
            if (ixvizoPreDialog != null)
                ixvizoPreDialog.dismiss();
            int msg = R.string.tip_operation_failed;
            int status = bundle.getInt("code");
            if (status == IWifiMsgCallback.fail_bleassitant_nodev) {
                msg = R.string.ble_link_no_dev;
            }
            // Acknowledging the message opens ConfigNetworkStatus with STATUS_FAILED.
            new SingleButtonRed(this, msg).setOnClickListener(new IxvizoDialog.DialogClick() {
                @Override
                public void onClick(IxvizoDialog dialog) {
                    dialog.dismiss();
                    Bundle b = new Bundle();
                    b.putInt("status", ConfigNetworkStatus.STATUS_FAILED);
                    forward(ConfigNetworkStatus.class, b);
                }
            }).show();
        }
    }

    /**
     * A Bluetooth timeout shows its own message, then leads to the same failure screen as onFail.
     */
    @Override
    public void onTimeout(int tag) {
        super.onTimeout(tag);
        if (tag == BLE_CONECT) {
            new SingleButtonRed(this, R.string.ble_link_timeout).setOnClickListener(new IxvizoDialog.DialogClick() {
                @Override
                public void onClick(IxvizoDialog dialog) {
                    dialog.dismiss();
                    Bundle b = new Bundle();
                    b.putInt("status", ConfigNetworkStatus.STATUS_FAILED);
                    forward(ConfigNetworkStatus.class, b);
                }
            }).show();
        }
    }

    /**
     * super runs first, then each tag is handled; other tags are ignored here.
     */
    @Override
    public void cmdCallBack(int tag, Bundle b) {
        super.cmdCallBack(tag, b);
        switch (tag) {
            case SHARE_DATA_OBTAIN:
                // The decoded bytes give the link type and name; forwordInfo(-1) then repeats the
                // list-click branching, e.g. a code whose linktype is ble_type_xiaoo takes the
                // Bluetooth path, and position -1 makes forwardRestoreFac send codeName.
                byte[] data = b.getByteArray("data");
                ScanResult result = ScanQRCodeUtil.getScanresultFromData(data);
                hardWarePos = result.linktype;
                codeName = result.name;

                forwordInfo(-1);

                break;
            case BLE_CONECT:
                // A successful Bluetooth link closes the dialog, sends broadcast 4 and calls
                // finishProgram(0).
                if (ixvizoPreDialog != null)
                    ixvizoPreDialog.dismiss();
                sendDataChangeBroadcast(4, null);
                ActivityStackControlUtil.finishProgram(0);
                break;
        }
    }


}
