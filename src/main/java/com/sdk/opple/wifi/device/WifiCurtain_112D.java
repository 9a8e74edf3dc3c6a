package com.sdk.opple.wifi.device;

/** Curtain of SKU 0x11002D. */
public class WifiCurtain_112D extends BaseWifiDevice {
}
