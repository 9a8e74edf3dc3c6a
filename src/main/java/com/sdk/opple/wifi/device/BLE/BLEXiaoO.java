package com.sdk.opple.wifi.device.BLE;

/** BLE light (XiaoO, mushroom, aroma, bulb, little bird SKUs); behaves as BaseBLELight. */
public class BLEXiaoO extends BaseBLELight {
}
