/*
 * Base for infrared learning screens: after the parent's data setup it keeps the bound device as
 * an EGateWay when it is one, and creates an infrared fetcher tied to this activity.
 */
package com.ui.egateway.page;

import android.os.Bundle;

import com.tiqiaa.ircode.IInfraredFetcher;
import com.tiqiaa.ircode.impl.InfraredFetcher;
import com.ui.commonui.BaseControlActivity;

import com.sdk.opple.wifi.device.EGateWay;

public abstract class BaseActivityLearn extends BaseControlActivity {

    protected EGateWay eGateWay = null;

    protected IInfraredFetcher mFetcher;

    @Override
    public void initData() {
        super.initData();

        if (deviceNotNull() && baseDevice instanceof EGateWay) {
            eGateWay = (EGateWay) baseDevice;
        }
        mFetcher = new InfraredFetcher(this);

    }

    @Override
    public void dataChangeHander(int what, Bundle data) {
        // Only message code 10 closes the screen; every other code is ignored.
        if (what == 10) {
            finish();
        }
    }
}
