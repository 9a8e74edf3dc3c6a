package com.sdk.opple.wifi.device.BLE;

/** BLE group light of SKU 0xF0071 (device type 4); behaves as BaseBLELight. */
public class BLEGroupLight_71 extends BaseBLELight {
}
