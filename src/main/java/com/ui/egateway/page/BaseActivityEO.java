/*
 * Common base for the gateway device screens. initData takes the "mac" bytes from the intent and
 * resolves the device from them. The hex form of that mac keys the app cache for the learned flag
 * and for the stored remote id.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.ui.commonui.BaseActivityIxvizo;
import com.ui.egateway.helper.Util;
import com.renvinix.znlib.common.MyApplication;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.adapter.DeviceManger;

public abstract class BaseActivityEO extends BaseActivityIxvizo {

    protected static final String HAS_LEARN = "has_learn";
    /**
     * Remote ids are cached under the hex mac string followed by this suffix, separate from the
     * bare-mac learned entry.
     */
    protected String REMOTE_ID_SUFFIX = "_remote_id";
    protected byte[] mac;
    protected BaseDevice baseDevice;

    @Override
    public void initData() {
        mac = getIntent().getByteArrayExtra("mac");
        // Without a "mac" extra, baseDevice stays null.
        if (mac != null) {
            baseDevice = DeviceManger.getDeviceByMac(mac);
        }
    }

    protected boolean isLearn() {
        boolean learn = false;
        String mac = getMacStr();
        // Any cached string under the bare hex mac counts as learned, whatever its value.
        if (MyApplication.mCache.getAsString(mac) != null)
            learn = true;
        return learn;
    }

    /**
     * 根据byte[] 数组获取16进制的mac str
     */
    protected String getMacStr() {
        String macStr = Util.toHexString(mac);
        return macStr;
    }

    /**
     * 获取遥控器id
     */
    protected String getRemoteId() {
        String mac = getMacStr();
        return MyApplication.mCache.getAsString(mac + REMOTE_ID_SUFFIX);
    }

    /**
     * 存储遥控器id
     */
    protected void storeRemoteId(String remoteId) {
        String mac = getMacStr();
        // Nothing is stored when the mac string is empty.
        if (!TextUtils.isEmpty(mac))
            MyApplication.mCache.put(mac + REMOTE_ID_SUFFIX, remoteId);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        switch (tag) {
            // Broadcast tag 12 closes every screen built on this base.
            case 12:
                finish();
                break;
        }
    }

    protected Bundle getMacBundle() {
        Bundle b = new Bundle();
        b.putByteArray("mac", mac);
        return b;
    }


}
