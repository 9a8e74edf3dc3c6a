/*
 * Remote-control panel backed by an infrared code library. initView picks the layout from the
 * appliance type, given either as "type_id" or as a "type" name. initData finds the gateway, then
 * gets the remote id from the intent, the local cache, or by asking the device (reply tag 2).
 * downRemote loads that remote from the local database or downloads it, and initPanel enables the
 * buttons whose key the remote defines. A click fetches the key's infrared codes and sends them
 * through the gateway. In try mode the title bar button adds the remote as a device (tag 1048583),
 * and the reply opens the panel that matches the new device's class.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.client.impl.RemoteClient;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.IRemoteManager;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;
import com.tiqiaa.remote.impl.RemoteManager;
import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.dialog.CustomTVNumberDialog;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.TianJiaUtils;
import com.ui.egateway.helper.Util;
import com.ui.egateway.view.VirMenuButton;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.util.MyToast;

import java.util.List;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.adapter.DeviceManger;

public class ActivityEOTCTJPanel extends BaseActivityEOPanel {

    protected String remoteId;

    protected Remote currentRemote;

    protected IRemoteClient client;

    /**
     * Read by initTitleBar, so it is still false there unless initData has already run.
     */
    protected boolean isTry;

    protected int appliance_type;

    @Override
    public void initView() {
        // An explicit "type_id" wins; -1 means absent, and the type is then mapped from the "type"
        // string.
        int typeId = getIntent().getIntExtra("type_id", -1);
        if (typeId == -1) {
            String type = getIntent().getStringExtra("type");
            appliance_type = TianJiaUtils.getApplianceType(type);
        } else {
            appliance_type = typeId;
        }
        int layout = TianJiaUtils.getLayoutId(appliance_type);

        setContentView(layout);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        if (isTry) {
            mTitleBar.setTitle(R.string.eo_panel_try_remote);
            setRightButtonClick(getString(R.string.eo_panel_try_finish), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSynchCmd(new RunActionSynch() {
                                     @Override
                                     public void run(IWifiMsgCallback callback) throws Exception {
                                         // The device name is the Chinese brand name, or the
                                         // English one when the Chinese name is empty, followed by
                                         // the appliance type name.
                                         String name = (TextUtils.isEmpty(currentRemote.getBrand().getBrand_cn()) ?
                                                 currentRemote.getBrand().getBrand_en() : currentRemote.getBrand().getBrand_cn())
                                                 + TianJiaUtils.getAppliantTypeName(currentRemote.getType());
                                         LogUtils.print("remote name:" + name);
                                         // The SKU class is cut to its low 16 bits so it fits the
                                         // short the add-device call takes.
                                         short k = (short) (ESKUClass.searchSKU(currentRemote.getType()).getClassSKU() & 0xffff);
                                         eGateWay.SEND_ADDDEVICE(k, name, remoteId, callback);
                                     }
                                 }, 1048583, true
                    );
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The inherited initData already sets eGateWay for an RF_IRLight. This fallback
        // additionally covers a device that is itself the gateway.
        if (eGateWay == null) {
            if (baseDevice instanceof RF_IRLight)
                eGateWay = (EGateWay) ((RF_IRLight) baseDevice).getParent();
            if (baseDevice instanceof EGateWay)
                eGateWay = (EGateWay) (baseDevice);
        }
        remoteId = getIntent().getStringExtra("remote_id");
        isTry = getIntent().getBooleanExtra("is_try", false);
        if (!isTry)
            sendDataChangeBroadcast(10, null);
        // Lookup order is intent extra, then the cache keyed by mac, then a query to the device,
        // which answers under tag 2.
        if (TextUtils.isEmpty(remoteId)) {
            remoteId = getRemoteId();
            LogUtils.print("先本地查询");
        }
        if (TextUtils.isEmpty(remoteId)) {
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback callback) throws Exception {
                    rF_IRLight.SEND_QURYREMOTEID(callback);
                }
            }, 2, true);
        } else {
            downRemote();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void cmdCallBack(int tag, Bundle bundle) {
        switch (tag) {
            case 2:
                // The id is read from the device object after the query reply. If it is still
                // empty, no remote is loaded and the panel buttons keep their layout state.
                remoteId = rF_IRLight.RemoteID;
                if (!TextUtils.isEmpty(remoteId))
                    downRemote();
                break;
            case 1048583:
                sendDataChangeBroadcast(21, null);
                // 进入控制页面
                byte[] mac = bundle.getByteArray("data");

                Bundle b = new Bundle();
                b.putByteArray("mac", mac);
                b.putString("remote_id", remoteId);
                b.putInt("type_id", appliance_type);
                // The panel class is chosen from the SKU class of the device registered under the
                // returned mac. finish() keeps the trial panel out of the back stack.
                BaseDevice sd = DeviceManger.getDeviceByMac(mac);
                Class<? extends BaseActivityEOPanel> panelClass = ESKUClass.forward(sd.getClassSKU());
                forward(panelClass, b);
                finish();
                break;
        }
    }

    @Override
    protected void cmdCallBack(int tag) {

    }

    @Override
    public void onVirClick(View v, int direction) {
        // The number button opens a digit dialog instead of sending a key.
        if (v.getId() == R.id.numberbtn) {
            new CustomTVNumberDialog(this).show();
        } else {
            int key = getKeyFromView(v, direction);
            if (key != -1) {
                mLastKey = (byte) key;
                startInfraredPointAnim();

                if (currentRemote != null) {
                    // Every key of the remote whose type equals the clicked key code is sent; a
                    // null fetch result skips that key.
                    for (Key k : currentRemote.getKeys()) {
                        if (k.getType() == key) {
                            List<Infrared> infrareds = mFetcher.fetchInfrareds(currentRemote, k);
                            if (infrareds != null) {
                                LogUtils.print("发送红外命令:" + RemoteUtils.getKeyName(key) + "(" + key + ")");
                                Util.sendInfrared(eGateWay, infrareds);
                            }
                        }
                    }
                }
            }
        }
    }

    private void downRemote() {
        // The id is cached before loading, so the next visit finds it locally without querying the
        // device.
        storeRemoteId(remoteId);
        IRemoteManager manager = new RemoteManager();
        Remote r = manager.getRemoteByID(remoteId);
        if (r != null) {
            currentRemote = r;
            LogUtils.print("遥控器存在,直接从数据库查询" + remoteId);
            initPanel();
        } else {
            LogUtils.print("遥控器不存在,开始下载,," + remoteId);
            client = new RemoteClient(this);
            // On a nonzero error code only a toast and log appear and currentRemote stays as it
            // was. On success the remote is saved locally, so later visits take the database
            // branch.
            client.download_reomte(remoteId, new IRemoteClient.CallBackOnRemoteDownloaded() {
                @Override
                public void onRemoteDownloaded(int errcode, Remote remote) {
                    if (errcode != 0) {
                        MyToast.showShort("下载遥控器失败" + remoteId);
                        LogUtils.print("下载遥控器失败" + remoteId);
                    } else {
                        currentRemote = remote;
                        IRemoteManager manager = new RemoteManager();
                        manager.addRemote(remote);
                        LogUtils.print("下载遥控器成功" + remoteId);
                        initPanel();
                    }
                }
            });
        }
    }


    /**
     * Only enables buttons; none are disabled, so buttons with no matching key keep whatever state
     * the layout gave them. Keys are read with direction 0.
     */
    protected void initPanel() {
        View view = getWindow().getDecorView();
        List<VirMenuButton> buttons = getAllVirViews(view);
        for (VirMenuButton virBtn : buttons) {
            int key = getKeyFromView(virBtn, 0);
            for (Key k : currentRemote.getKeys()) {
                if (k.getType() == key) {
                    virBtn.setEnabled(true);
                }
            }
        }
    }
}
