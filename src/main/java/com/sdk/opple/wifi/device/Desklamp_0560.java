package com.sdk.opple.wifi.device;

/** Desk lamp of SKU 0x050060; behaves as CommonWifiLight. */
public class Desklamp_0560 extends CommonWifiLight {
}
