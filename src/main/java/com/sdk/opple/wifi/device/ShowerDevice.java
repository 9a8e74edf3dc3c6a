package com.sdk.opple.wifi.device;

/** Shower device (SKU 0x120031, 0x120053). */
public class ShowerDevice extends BaseWifiDevice {
}
