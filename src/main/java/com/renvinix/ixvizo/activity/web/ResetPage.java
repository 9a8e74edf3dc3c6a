/*
 * Shows a device's reset web page and then, when the continue button is pressed, either continues
 * to network setup or asks the gateway to search for BLE devices. The device is taken from
 * IxvizoBoxApplication.deviceDatas, either by the "code_name" extra or by the "item_pos" index.
 * initData and initEvent both use the views that initView looks up. For the gateway search, a
 * loading dialog stays up until the gateway reports success or a timeout. Only the first of those
 * outcomes is acted on, through the isCallback flag.
 */
package com.renvinix.ixvizo.activity.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.device.WifiBLEGateway;
import com.ui.crons.Http;
import com.ui.dialog.IxvizoPreDialog;
import com.ui.helper.LogAnaHelper;
import com.ui.commonui.BaseActivityIxvizo;
import com.renvinix.ixvizo.activity.link.ConfigNetwork;
import com.renvinix.ixvizo.activity.link.ConfigNetworkStatus;
import com.renvinix.ixvizo.listener.LinkCallBack;
import com.renvinix.ixvizo.model.DeviceItem;
import com.renvinix.ixvizo.util.BleHelper;
import com.renvinix.ixvizo.util.IxvizoBoxApplication;
import com.renvinix.znlib.common.ActivityStackControlUtil;

public class ResetPage extends BaseActivityIxvizo {
    private WebView webView;
    private Button continu_btn;
    protected DeviceItem item;
    private IxvizoPreDialog ixvizoPreDialog;
    /**
     * Set by whichever of onSucess or onTimeout arrives first, so the other is ignored; the shown
     * code only ever sets it to true, so only one outcome is handled for this page's life.
     */
    private boolean isCallback = false;
    private BleHelper bleHelper;

    @Override
    public void initView() {
        setContentView(R.layout.reset_web);
        webView = (WebView) findViewById(R.id.webView);
        continu_btn = (Button) findViewById(R.id.restore_factory_continu_btn);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // A non-empty "code_name" takes precedence, and the first device with an equal code name
        // wins; only when it is empty is the "item_pos" index used.
        String codename = getIntent().getStringExtra("code_name");
        if (!TextUtils.isEmpty(codename)) {
            for (DeviceItem it : IxvizoBoxApplication.deviceDatas) {
                if (TextUtils.equals(it.getCode_name(), codename)) {
                    item = it;
                    break;
                }
            }
        } else {
            item = IxvizoBoxApplication.deviceDatas.get(getIntent().getIntExtra("item_pos", -1));
        }

        // String.format substitutes the device's SKU into the RESET_HTTP_STR pattern to build the
        // page address.
        webView.loadUrl(String.format(Http.RESET_HTTP_STR, item.getSku()));
        bleHelper = new BleHelper(this);
    }

    @Override
    public void initEvent() {
        continu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAnaHelper.print(R.string.log_click_restore_factort_set);
                // A datapos of -3 selects the gateway search; any other value goes straight to
                // ConfigNetwork with that datapos as "hardWarePos".
                if (item.getDatapos() == -3) connectDeviceDialog();
                else forwardConfig();
            }
        });
    }

    @Override
    protected void cmdCallBack(int tag) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void forwardConfig() {
        Bundle bundle = new Bundle();
        bundle.putInt("hardWarePos", item.getDatapos());
        forward(ConfigNetwork.class, bundle);
    }

    private void connectDeviceDialog() {
        ixvizoPreDialog = new IxvizoPreDialog(this, 81000);
        ixvizoPreDialog.setMessage(R.string.tip_link_loading).show();
        sendAddBLeMeshDevice();
    }

    public void sendAddBLeMeshDevice() {
        // The search is sent only when the current baseDevice is a WifiBLEGateway.
        if (baseDevice != null && baseDevice instanceof WifiBLEGateway) {
            WifiBLEGateway bleGateway = (WifiBLEGateway) baseDevice;
            bleGateway.SEND_SEARCH_BLEDEVICE(new LinkCallBack() {
                @Override
                public void onSucess() {
                    if (!isCallback) {
                        isCallback = true;
                        // The dialog and navigation are posted with runOnUiThread so that they run
                        // on the UI thread, whichever thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ixvizoPreDialog != null) ixvizoPreDialog.dismiss();
                                // Tag 4 is the data-change tag Fragment_lights answers by
                                // re-sorting and redrawing its device list.
                                sendDataChangeBroadcast(4, null);
                                ActivityStackControlUtil.finishProgram(0);
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    if (!isCallback) {
                        isCallback = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ixvizoPreDialog != null) ixvizoPreDialog.dismiss();
                                Bundle b = new Bundle();
                                // A timeout opens the status screen with STATUS_FAILED instead of
                                // finishing.
                                b.putInt("status", ConfigNetworkStatus.STATUS_FAILED);
                                forward(ConfigNetworkStatus.class, b);
                            }
                        });
                    }
                }
            });
        }
    }
}
