package com.ui.egateway.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.renvinix.znlib.util.MyToast;

/**
 * Shown after a remote fails to match. From here the user can move on to searching by device type,
 * or add a custom device and learn its keys.
 */
public class ActivityEOMatchFail extends BaseActivityLearn {
    private Button mAddCustom, mAddTypeSearch;

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_match_fail);

        mAddCustom = findButtonById(R.id.add_remote);
        mAddTypeSearch = findButtonById(R.id.type_search);
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        mAddCustom.setOnClickListener(this);
        mAddTypeSearch.setOnClickListener(this);
    }

    @Override
    protected void cmdCallBack(int tag) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toast repeats each time the page returns to the foreground, not only on first open.
        MyToast.showLong(R.string.eo_add_air_fail_toast);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.type_search) {
            // finish() only marks this page to close, so the forward below still starts. This page
            // is left out of the back stack.
            this.finish();
            forward(ActivityEOAddTeProTypeSearch.class, getMacBundle());
        } else if (id == R.id.add_remote) {
            // As the "custom" tile: the device is made on the gateway, then its keys are learned.
            sendSynchCmd(new RunActionSynch() {
                @Override
                public void run(IWifiMsgCallback callback) throws Exception {
                    eGateWay.SEND_ADDDEVICE((short) 269, "自定义设备", "", callback);
                }
            }, 1, true);
        }
    }

    @Override
    public void cmdCallBack(int tag, Bundle b) {
        super.cmdCallBack(tag, b);
        if (tag == 1) {
            sendDataChangeBroadcast(21, null);
            Bundle bundle = new Bundle();
            bundle.putByteArray("mac", b.getByteArray("data"));
            finish();
            forward(ActivityEOTCCustom.class, bundle);
        }
    }
}
