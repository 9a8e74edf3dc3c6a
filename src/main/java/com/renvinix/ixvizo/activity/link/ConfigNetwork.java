/*
 * Collects the Wi-Fi password for the phone's current SSID and runs the network configuration for
 * the device type given in the hardWarePos intent extra. The Next button passes the trimmed
 * password to configureNetWork, which shows a progress dialog and starts IxvizoLink.StartLink
 * inside sendSynchCmd. The link callbacks post through handler, so every dialog change runs on the
 * UI thread. Success and force stop both send broadcast 4 and call finishProgram(0); a timeout
 * opens the ConfigNetworkStatus failure screen, and other failures turn the progress dialog into a
 * red message.
 */
package com.renvinix.ixvizo.activity.link;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.util.NetUtil;
import com.ui.callback.RunActionSynch;
import com.ui.dialog.IxvizoDialog;
import com.ui.dialog.IxvizoPreDialog;
import com.ui.helper.LogAnaHelper;
import com.ui.commonui.BaseActivityIxvizo;
import com.renvinix.ixvizo.listener.LinkCallBack;
import com.renvinix.ixvizo.util.Util;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.util.MyToast;
import com.renvinix.znlib.util.StringUtil;

public class ConfigNetwork extends BaseActivityIxvizo {
    /**
     * Shared by showPrecentLoading and every link callback; the callbacks rely on it existing,
     * which holds because showPrecentLoading runs before sendSynchCmd.
     */
    IxvizoPreDialog ixvizoPreDialog;
    protected Button nextStep_btn;
    private ImageButton showPwdImg;
    protected EditText pwdEdt;
    private TextView nameTxt;
    /**
     * Read from the current connection on each initData, so coming back after switching networks
     * shows and uses the new SSID.
     */
    protected String ssid;
    protected int hardWarePos = -1;
    /**
     * Starts true, so the first tap applies the hidden-password input type and icon; each tap
     * flips it.
     */
    private boolean mIsShow = true;
    private Handler handler = new Handler();

    @Override
    public void initView() {
        setContentView(R.layout.config_network);

        nameTxt = (TextView) findViewById(R.id.configure_network_edit_name);
        pwdEdt = (EditText) findViewById(R.id.configure_network_edit_pwd);
        showPwdImg = (ImageButton) findViewById(R.id.configure_network_showpwd_img);
        nextStep_btn = findButtonById(R.id.configure_network_next_step_btn);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        // Defaults to -1 when the extra is absent.
        hardWarePos = getIntent().getIntExtra("hardWarePos", -1);
        ssid = Util.getSsid(this);
        nameTxt.setText(ssid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running initData on every resume refreshes the SSID label and re-reads hardWarePos.
        initData();
    }

    @Override
    public void initEvent() {

        showPwdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsShow) {
                    showPwdImg.setImageResource(R.drawable.link_pswd_vis);
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPwdImg.setImageResource(R.drawable.link_pswd_invis);
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mIsShow = !mIsShow;

                // Places the cursor at the end of the text after the input type change; skipped
                // when the field is empty.
                String pwdString = pwdEdt.getText().toString();
                if (StringUtil.isNotNullString(pwdString)) {
                    pwdEdt.setSelection(pwdString.length());
                }
            }
        });

        nextStep_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAnaHelper.print(R.string.log_start_conn);

                // Trimmed, so leading or trailing spaces never reach StartLink.
                String pwd = pwdEdt.getText().toString().trim();
                configureNetWork(pwd);
            }
        });
    }
    /**
     * Wi-Fi must be connected, otherwise only a toast is shown; pwd is captured by the anonymous
     * command, so it has to stay effectively final.
     */
    private void configureNetWork(String pwd) {
        if (!NetUtil.isWifiConnected(this)) {
            LogAnaHelper.print(R.string.log_link_no_wifi);
            MyToast.showShort("手机必须先连上wifi");
        } else {
            // The dialog is shown before the command starts, so it exists when the first callback
            // posts.
            showPrecentLoading();
            sendSynchCmd(new RunActionSynch() {

                @Override
                public void run(IWifiMsgCallback callback) throws Exception {

                    Thread.sleep(500);
                    // StartLink gets the link type, SSID, password and this activity; outcomes
                    // arrive through the LinkCallBack below.
                    IxvizoLink.StartLink(hardWarePos, ssid, pwd, ConfigNetwork.this, new LinkCallBack() {

                        @Override
                        public void onSucess() {
                            LogAnaHelper.print(R.string.log_link_success);
                            // For wifi_type_lexin an extra broadcast 29 is sent from the callback
                            // thread before the UI-thread finish.
                            if (hardWarePos == IxvizoLink.wifi_type_lexin) {
                                sendDataChangeBroadcast(29, null);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ixvizoPreDialog.dismiss();
                                    MyToast.showShort(R.string.link_toast_success);
                                    sendDataChangeBroadcast(4, null);
                                    ActivityStackControlUtil.finishProgram(0);
                                }
                            });

                        }

                        @Override
                        public void onTimeout() {
                            LogAnaHelper.print(R.string.log_link_timeout);
                            // Searching is stopped before the UI update, on timeout and on failure
                            // alike.
                            IxvizoLink.StopSearchandCallback();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ixvizoPreDialog.dismiss();


                                    Bundle bundle = new Bundle();
                                    bundle.putInt("status", ConfigNetworkStatus.STATUS_FAILED);
                                    forward(ConfigNetworkStatus.class, bundle);
                                }
                            });

                        }

                        @Override
                        public void onFail_Content(int code) {
                            IxvizoLink.StopSearchandCallback();
                            int confirm = R.string.link_dialog_notupload;
                            // Three Bluetooth-assistant codes get specific texts, e.g.
                            // fail_ble_assitant_pwd shows ble_link_pwd_error; any other code keeps
                            // link_dialog_notupload.
                            switch (code) {
                                case IWifiMsgCallback.fail_ble_assitant_ssid:
                                    confirm = R.string.ble_link_ssid_error;
                                    break;
                                case IWifiMsgCallback.fail_ble_assitant_pwd:
                                    confirm = R.string.ble_link_pwd_error;
                                    break;
                                case IWifiMsgCallback.fail_ble_assitant_unknown:
                                    confirm = R.string.ble_link_unkown_error;
                                    break;
                            }
                            // A final copy is needed for the Runnable to capture the chosen
                            // message.
                            final int confirms = confirm;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ixvizoPreDialog.translateMode(IxvizoDialog.Mode.RED);
                                    ixvizoPreDialog.setMessage(confirms);
                                    // The reused progress dialog becomes a red confirm whose
                                    // button exits like a success; no second listener is set.
                                    ixvizoPreDialog.setBtnText(R.string.confirm).dynamicTwoOnClickListener(new IxvizoDialog.DialogClick() {
                                        @Override
                                        public void onClick(IxvizoDialog dialog) {
                                            ixvizoPreDialog.dismiss();
                                            sendDataChangeBroadcast(4, null);
                                            ActivityStackControlUtil.finishProgram(0);
                                        }
                                    }, null);

                                }
                            });

                        }

                        @Override
                        public void onMessage(int code) {
                            // Every message switches the text to the found-device message;
                            // msg_sync is also logged.
                            if (code == IWifiMsgCallback.msg_sync) {
                                LogAnaHelper.print(R.string.log_find_device_sync_cloud);
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ixvizoPreDialog.setMessage(R.string.link_dialog_founddev);
                                }
                            });

                        }
                    });
                }
            }, 1, false);
        }
    }

    /**
     * The first call builds the dialog with its force-stop handler; later calls only call setTime
     * with the same value, so a repeated attempt reuses the same dialog and handler.
     */
    public void showPrecentLoading() {
        if (ixvizoPreDialog == null) {
            ixvizoPreDialog = new IxvizoPreDialog(this, 101000);
            ixvizoPreDialog.setMessage(R.string.link_dialog_linking).setBtnText(R.string.forced_stop)
                    .setBtnTextColor(R.color.dialog_red).setOnClickListener(new IxvizoDialog.DialogClick() {
                @Override
                public void onClick(IxvizoDialog dialog) {
                    LogAnaHelper.print(R.string.log_click_force_exit_configure_net);

                    // Force stop halts the dialog and the link, then exits with broadcast 4 and
                    // finishProgram(0), like a success.
                    ixvizoPreDialog.forceStopLoading();
                    IxvizoLink.ForceStopLink();
                    sendDataChangeBroadcast(4, null);
                    ActivityStackControlUtil.finishProgram(0);
                }
            });
        } else {
            ixvizoPreDialog.setTime(101000);
        }
        ixvizoPreDialog.show();
    }

}
