package com.sdk.opple.wifi.device;

/** Camera of SKU 0x10001002. */
public class WifiCamera_C6T extends BaseWifiDevice {
}
