/*
 * First step of adding an air-conditioner remote by learning. It reads the appliance type, brand
 * id and brand name from the starting intent, asks the gateway for a learned infrared code, and
 * then waits. When the reply with tag 1 arrives, the received bytes go with the type, brand and
 * remote name to ActivityEOTCAriCondMethod, and this screen closes. The pass button opens the same
 * screen with the built-in byte array in place of a learned code and leaves this screen open.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.helper.TianJiaUtils;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

public class ActivityEOTCAriCondLearn extends BaseActivityLearn {

    private Button mPassBtn;
    private String remoteName;
    private int applianceType;
    /**
     * Set to -1 when the intent carries no brand id.
     */
    private long brandId;
    /**
     * Sent as infrs only by the pass button, when no code is learned; the bytes are passed on as
     * they stand.
     */
    public static final byte[] IXVIZO_680 = {
            (byte) 0xB0, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x9A, 0x00,
            (byte) 0xAB, (byte) 0xAB, (byte) 0xA9, (byte) 0xA9,
            (byte) 0xE5, (byte) 0xD6, 0x2D, 0x2D,
            (byte) 0xCC, 0x7F, 0x2C, (byte) 0xF6,
            0x7B, (byte) 0xF0, 0x79, (byte) 0xF2,
            (byte) 0x85, 0x45, (byte) 0x87, 0x0C,
            (byte) 0x81, 0x0A, 0x00, (byte) 0x83, 0x22, (byte) 0xA9, 0x20, 0x00, (byte) 0xAD, 0x6D, (byte) 0xAF, 0x24, (byte) 0xA9, 0x22, (byte) 0xAE, (byte) 0xAB, 0x6D, (byte) 0xAD, 0x24, (byte) 0xAF, (byte) 0x8C, 0x72,
            0x05, (byte) 0x8E, 0x03, (byte) 0x88, 0x01, (byte) 0x8A, (byte) 0xDB, 0x50, (byte) 0xD9, 0x52, (byte) 0xDF, 0x00, 0x56, (byte) 0xDD,
            0x22, (byte) 0xA9, 0x00, 0x6B, (byte) 0xAD, 0x26, (byte) 0xAF, 0x24, (byte) 0xA9, 0x22, (byte) 0xAb, 0x20,
            (byte) 0xAD, 0x52, 0x24, (byte) 0xAF, 0x70, (byte) 0xFB, 0x69, 0x39, (byte) 0xFF, 0x74, (byte) 0xFD, 0x3D,
            (byte) 0xC0, 0x4B, (byte) 0xC2, 0x49, (byte) 0xC4, 0x04, 0x00, (byte) 0xC6, 0x22, (byte) 0xA9, 0x7C,
            0x00, 0x7A, 0x7A, 0x78, 0x78, 0x7E, 0x7E, (byte) 0x90, 0x7C, 0x7A, 0x6E, (byte) 0xAF,
            0x24, 0x39, 0x5F, (byte) 0xB0, 0x3B, (byte) 0xB6, 0x3D, (byte) 0xB4, 0x3F, 0x7D, (byte) 0xF6,
            0x7F, (byte) 0xF4, 0x79, 0x00, (byte) 0xF0, 0x7B, (byte) 0xA9, 0x22,
            0x00, (byte) 0xAB, 0x26, (byte) 0xAD, 0x24, (byte) 0xAF, 0x22, (byte) 0xA9, 0x20, (byte) 0xAB,
            0x6D, 0x49, (byte) 0xAF, 0x24, (byte) 0xE0, 0x6B, 0x16, (byte) 0xE2, 0x6F, (byte) 0xE4,
            0x6D, (byte) 0xE6, 0x34, (byte) 0xBF, 0x36, (byte) 0xBD, 0x30, (byte) 0xBB, 0x00, 0x32,
            (byte) 0xA9, 0x22, (byte) 0xAB, 0x00, 0x26, (byte) 0xAD, 0x24, (byte) 0xAF, 0x22, (byte) 0xA9,
            (byte) 0xF1, 0x20, (byte) 0xAD, 0x26, (byte) 0xAF, 0x6f, 0x58, 0x6D, (byte) 0xD1, 0x5A,
            (byte) 0x9C, 0x5C, (byte) 0x9E, 0x5E
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_air_learn);
        mPassBtn = findButtonById(R.id.pass);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();

        String type = getIntent().getStringExtra("type");
        // The type extra becomes an appliance type number; its display name is appended straight
        // after the brand name, with no separator, to name the new remote.
        applianceType = TianJiaUtils.getApplianceType(type);
        String name = TianJiaUtils.getAppliantTypeName(applianceType);

        brandId = getIntent().getLongExtra("brand_id", -1);
        String brandName = getIntent().getStringExtra("brand_name");
        remoteName = brandName + name;

        // tag 1: learned infrared code comes back in cmdCallBack
        sendSynchCmd(new RunActionSynch() {
            @Override
            public void run(IWifiMsgCallback callback) throws Exception {
                eGateWay.SEND_RECIR(callback);
            }
        }, 1, false, true);


    }

    @Override
    public void initEvent() {
        mPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMacBundle supplies the base bundle, and the same four keys used by the
                // learned path are added to it.
                Bundle b = getMacBundle();
                b.putInt("type_id", applianceType);
                b.putLong("brand_id", brandId);
                b.putString("remote_name", remoteName);
                b.putByteArray("infrs", IXVIZO_680);
                // This screen stays in the back stack on this path, unlike the learned path.
                forward(ActivityEOTCAriCondMethod.class, b);
            }
        });
    }

    /**
     * Replies that carry only a tag are ignored.
     */
    @Override
    protected void cmdCallBack(int tag) {

    }

    @Override
    public void cmdCallBack(int tag, Bundle ob) {
        if (tag == 1) {
            // The learned bytes are passed on as received under the data key; replies with other
            // tags are ignored.
            byte[] data = ob.getByteArray("data");

            Bundle b = getMacBundle();
            b.putInt("type_id", applianceType);
            b.putLong("brand_id", brandId);
            b.putByteArray("infrs", data);
            b.putString("remote_name", remoteName);
            // finish is called before forward so that this screen is removed from the back stack
            // once the next one opens.
            finish();
            forward(ActivityEOTCAriCondMethod.class, b);
        }
    }
}
