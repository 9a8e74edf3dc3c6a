/*
 * One screen of the light-learning flow, configured by the "step" intent extra. initData reads the
 * extras, and initStep builds a LightLearn holding this step's title, text, image, button label
 * and click handler. Some steps also send a command straight away. initData then copies that
 * content into the views, so initView must already have looked them up. initTitleBar also reads
 * lightLearn, so it needs initStep to have run first. Each sendSynchCmd call passes a tag (1, 2 or
 * 3), and cmdCallBack switches on that tag when the reply arrives.
 */
package com.ui.egateway.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.util.Repeater;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.util.ByteUtil;

public class ActivityEOTCLightLearnStep extends BaseActivityLearn {

    public static final int LEARN_RESPONSE = 0;//学习成功

    public static final int LEARN_NO_RESPONSE_CLOSE_SWITCH = 1;//关闭开关，灯无反应
    public static final int LEARN_NO_RESPONSE_OPEN_SWITCH = 2;//打开开关，灯不闪

    public static final int CUSTOM_FIRST = 0;//自定义按键第一步
    public static final int CUSTOM_SECOND = 1;//自定义按键第二步
    public static final int CUSTOM_THIRD = 2;//自定义按键第三步

    public static final int LEARN_CUSTOM = 3;//学习电视按键

    private ImageView mImage, mImage2;

    private TextView mDesc, mDesc2;

    private Button mBtn1, mBtn2;

    private LightLearn lightLearn;

    /**
     * Countdown in seconds for the close-switch step. Each button click resets it to 10, and the
     * Repeater lowers it by one per tick.
     */
    private int leftTime = 10;

    /**
     * Selects the LightLearn configuration in initStep. It comes from the "step" extra and
     * defaults to -1 when that extra is missing.
     */
    private int step;

    private String name;//灯按键名称

    private Repeater repeater;

    /**
     * Position of an existing key to relearn. -1 (the default when the extra is absent) means a
     * new key named by name is added instead.
     */
    private int keypPos;
    private RF_IRLight virDevice;
    private  byte[] mac;

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_light_learn_step);

        mImage = (ImageView) findViewById(R.id.image);

        mDesc = (TextView) findViewById(R.id.desc);

        mBtn1 = findButtonById(R.id.button1);

    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // The LightLearn title is shown first and is replaced only by a non-empty "title" extra.
        setTitle(lightLearn.title);
        String tilteStr = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(tilteStr))
            setTitle(tilteStr);
    }

    @Override
    public void initData() {
        super.initData();
        // virDevice stays null unless the device looked up by mac is an RF_IRLight; the
        // LEARN_CUSTOM commands call methods on it.
        if (baseDevice instanceof RF_IRLight)
            virDevice = (RF_IRLight) (baseDevice);
        step = getIntent().getIntExtra("step", -1);
        name = getIntent().getStringExtra("name");
        keypPos = getIntent().getIntExtra("key_pos", -1);

        initStep();

        mDesc.setText(lightLearn.desc);
        if (lightLearn.img == -1) {
            mImage.setVisibility(View.GONE);
        } else
            mImage.setImageResource(lightLearn.img);

        // Both the three-argument LightLearn constructor (btnTitle left null) and LEARN_CUSTOM
        // (btnTitle "") land here, so those steps show no button.
        if (TextUtils.isEmpty(lightLearn.btnTitle)) {
            mBtn1.setVisibility(View.GONE);
        } else {
            mBtn1.setText(lightLearn.btnTitle);
        }
    }

    @Override
    public void initEvent() {
        // Only the two no-response steps set a click handler, so for the other steps this installs
        // null.
        mBtn1.setOnClickListener(lightLearn.click);
    }

    @Override
    public void cmdCallBack(int tag, Bundle bundle) {
        switch (tag) {
            // Reply to the change-key command: nothing is returned to the caller, the screen just
            // closes.
            case 3:
                finish();
                break;

            case 2:
                // Reply to the add-key command: the device mac goes back to the caller as an OK
                // result before closing.
                Bundle xb = getMacBundle();

                Intent intent = new Intent(this, ActivityEOTCCustom.class);
                intent.putExtras(xb);
                setResult(RESULT_OK, intent);
                finish();//关闭当前界面
                break;
            case 1://添加灯
                sendDataChangeBroadcast(21, null);
                Bundle b = new Bundle();
                // The new light's mac is taken from the reply's "data" bytes, not from this
                // screen's own mac.
                b.putByteArray("mac", bundle.getByteArray("data"));
                LogUtils.print("添加灯回调显示mac:"+ByteUtil.byteToMacAddrString(bundle.getByteArray("data"),0));
                forward(ActivityEOTCLight.class, b);
                sendDataChangeBroadcast(10, null);
                break;

        }
    }

    @Override
    protected void cmdCallBack(int tag) {

    }


    private void initStep() {
        switch (step) {
            case LEARN_RESPONSE:
                lightLearn = new LightLearn(R.string.eo_learn_step2,
                        R.string.eo_learn_rs_again, R.drawable.device_learning);
                // Sends an add-device request as soon as this step is built, with a fixed type
                // code and fixed name and no remote id; its reply comes back under tag 1.
                sendSynchCmd(new RunActionSynch() {
                    @Override
                    public void run(IWifiMsgCallback callback) throws Exception {
                        eGateWay.SEND_ADDDEVICE((short) 259, "示例灯", "", callback);
                    }
                }, 1, false, true);

                break;
            case LEARN_NO_RESPONSE_CLOSE_SWITCH:
                lightLearn = new LightLearn(R.string.eo_learn_title1,
                        R.string.eo_learn_close, R.drawable.device_light_step2, R.string.eo_learn_closed1);
                //点击倒计时
                lightLearn.setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Worked example: a click sets 10 and shows it, each 1000 ms tick shows 9,
                        // 8, … and at 0 it restores the label, pauses, and opens this activity
                        // again with step LEARN_NO_RESPONSE_OPEN_SWITCH.
                        leftTime = 10;
                        mBtn1.setText(String.format(getString(R.string.eo_learn_closed), leftTime));
                        final Bundle b = getMacBundle();
                        b.putInt("step", LEARN_NO_RESPONSE_OPEN_SWITCH);

                        // The Repeater is created on the first click and then reused. Pausing
                        // before resuming lets a later click restart the count from 10 on the same
                        // instance.
                        if (repeater == null) {
                            repeater = new Repeater(1000) {
                                @Override
                                public void repeateAction() {
                                    --leftTime;

                                    if (leftTime == 0) {
                                        mBtn1.setText(R.string.eo_learn_closed1);
                                        pause();
                                        forward(ActivityEOTCLightLearnStep.class, b);
                                    } else {
                                        mBtn1.setText(String.format(getString(R.string.eo_learn_closed), leftTime));
                                    }
                                }

                            };
                        }

                        repeater.pause();
                        repeater.resumeWithDelay();
                    }
                });

                break;
            case LEARN_NO_RESPONSE_OPEN_SWITCH:
                lightLearn = new LightLearn(R.string.eo_learn_title1,
                        R.string.eo_learn_open, R.drawable.device_light_step3, R.string.eo_learn_opened);

                lightLearn.setClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle b = getMacBundle();
                        // The open-switch step forwards to ActivityEOTCLightLearn with only the
                        // device mac.
                        forward(ActivityEOTCLightLearn.class, b);
                    }
                });

                break;

            case LEARN_CUSTOM:
                lightLearn = new LightLearn(R.string.eo_learn_step2, R.string.eo_learn_rs_learn_tv, R.drawable.device_learning, "");
                // A valid key position relearns that key (reply tag 3). Otherwise a key called
                // name is added (reply tag 2).
                if (keypPos != -1) {
                    sendSynchCmd(new RunActionSynch() {
                        @Override
                        public void run(IWifiMsgCallback callback) throws Exception {
                            // Only the low 8 bits of the position are sent; for example, 260
                            // becomes 4.
                            virDevice.SEND_CHANGEKEY((byte) (keypPos & 0xff), callback);
                        }
                    }, 3, false, true);
                } else {
                    // 添加按键命令
                    sendSynchCmd(new RunActionSynch() {
                        @Override
                        public void run(IWifiMsgCallback callback) throws Exception {
                            virDevice.SEND_ADDKEY(name, callback);
                        }
                    }, 2, false, true);
                }
                break;
        }
    }

    /**
     * Holds the content of one step. String resource ids are resolved with getString when it is
     * constructed, and img is a drawable id.
     */
    private class LightLearn {
        public String title;
        public String desc;
        public String btnTitle;

        public int img;

        public LightLearn(int title, int desc, int img, String btnTitle) {
            this.title = getString(title);
            this.desc = getString(desc);
            this.img = img;
            this.btnTitle = btnTitle;
        }

        public LightLearn(int title, int desc, int img) {
            this.title = getString(title);
            this.desc = getString(desc);
            this.img = img;
        }

        public LightLearn(int title, int desc, int img, int btnTitle) {
            this(title, desc, img, getString(btnTitle));
        }

        public View.OnClickListener click;

        public void setClick(View.OnClickListener click) {
            this.click = click;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is not in front. Nothing here resumes it, so a new
        // click restarts it.
        if (repeater != null)
            repeater.pause();
    }

}
