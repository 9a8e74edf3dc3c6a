/*
 * Reads the phone's current Wi-Fi for the link screens, through the system WifiManager and the
 * SDK's NetUtil.
 */
package com.renvinix.ixvizo.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.util.NetUtil;

/**
 * Facts about the phone's Wi-Fi for the link screens.
 */
public class Util {

	/** True when the phone is on a 5 GHz Wi-Fi, which the devices can't join. */
	public static boolean is5G() {
		WifiManager wifiManager = (WifiManager) IxvizoApplication.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int fre = wifiManager.getConnectionInfo().getFrequency();
		// The frequency is in MHz: for example, 2437 is 2.4 GHz and gives false, while 5180 gives
		// true; both bounds are exclusive.
		return fre > 4900 && fre < 5900;
	}

	/** The name of the Wi-Fi the phone is on, without quotes ("" when none). */
	public static String getSsid(Context context) {
		return NetUtil.getSsid();
	}
}
