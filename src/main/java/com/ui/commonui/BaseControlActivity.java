/*
 * Adds the raw mac bytes to the base screen's device lookup, so a control screen can pass the same
 * device on to the next screen.
 */
package com.ui.commonui;

import android.os.Bundle;

/**
 * Screen that controls one device: the device is named by the "mac" extra (byte[]) and resolved
 * in initData() into baseDevice (null when the list holds no such device).
 */
public abstract class BaseControlActivity extends BaseActivityIxvizo {

    protected byte[] mac;

    @Override
    public void initData() {
        super.initData();
        // Read after super.initData() from the same extra; mac is kept even when no device
        // matched.
        mac = getIntent().getByteArrayExtra("mac");
    }

    protected boolean deviceNotNull() {
        return baseDevice != null;
    }

    /** A new Bundle holding this screen's "mac", to open another screen on the same device. */
    protected Bundle getMacBundle() {
        Bundle b = new Bundle();
        b.putByteArray("mac", mac);
        return b;
    }
}
