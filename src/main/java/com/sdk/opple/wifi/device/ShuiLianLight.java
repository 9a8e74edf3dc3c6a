package com.sdk.opple.wifi.device;

/** Light of SKU 0x11001B; behaves as CommonWifiLight. */
public class ShuiLianLight extends CommonWifiLight {
}
