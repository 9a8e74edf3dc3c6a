package com.sdk.opple.wifi.device;

/** Mode light of SKU 0x100010E; behaves as ModeWifiLight. */
public class WifiModeCommonLight extends ModeWifiLight {
}
