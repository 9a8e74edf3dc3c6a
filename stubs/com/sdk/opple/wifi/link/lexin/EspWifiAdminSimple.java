/*
 * Stand-in for the Wi-Fi helper of the Espressif ESP-TOUCH smart-config library: reads the BSSID
 * of the access point the phone is connected to.
 */
package com.sdk.opple.wifi.link.lexin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

    private final Context context;

    public EspWifiAdminSimple(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The BSSID of the connected access point, or null when there is none. */
    public String getWifiConnectedBssid() {
        // Returns the connection's BSSID without first checking that Wi-Fi is connected, which the
        // ESP-TOUCH helper checks before reading it.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return null;
        WifiInfo info = wm.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
