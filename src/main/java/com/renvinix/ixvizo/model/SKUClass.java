/*
 * Maps a device's class SKU to the screen it opens. searchClass checks the top byte for a group
 * light first, then exact SKUs that have screens of their own; searchControlMethod gives the
 * cumulative control bits used when there is no such screen. isEBBox is a plain equality test for
 * the IR box SKU.
 */
package com.renvinix.ixvizo.model;

import com.renvinix.ixvizo.activity.spec.ActivityCameraLight;
import com.renvinix.ixvizo.activity.spec.ActivitySetWifiGroupLight;
import com.renvinix.ixvizo.activity.spec.ActivityWifiDesklamp_0061;
import com.sdk.opple.wifi.util.SKUUtil;

/**
 * Which screen a device of a given class SKU opens, from the SKUs of SKUUtil: a screen of its own
 * (searchClass), else the control method (searchControlMethod), each bit one more control:
 * 0x01 on/off, 0x02 brightness, 0x04 colour temperature, 0x08 colour, 0x10 music.
 */
public class SKUClass {

	/** The device's own screen, or null when it has none. */
	public static Class<?> searchClass(int classSKU) {
		// Group lights are a class byte (0x20..0x2F), as SKUUtil.getDeiveTypeBySku reads it.
		int devclass = (classSKU >>> 24) & 0xFF;
		// For example, a classSKU whose top byte is 0x23 gives devclass 0x23 and opens the
		// group-light screen whatever its lower bytes are; the check runs before the exact
		// matches, so it takes priority over them.
		if (devclass >= 0x20 && devclass <= 0x2f) {
			return ActivitySetWifiGroupLight.class;
		}
		switch (classSKU) {
		case SKUUtil.SKU_WifiCameraLight:
			return ActivityCameraLight.class;
		case SKUUtil.SKU_WifiDesklamp_0061:
			return ActivityWifiDesklamp_0061.class;
		default:
			return null;
		}
	}

	/** 0x01, 0x03, 0x07, 0x0F or 0x1F; 0 for a device whose only screen is its settings. */
	public static int searchControlMethod(int classSKU) {
		// Each value is a run of low bits, so every level includes the ones below it: 0x07 means
		// on/off, brightness and colour temperature, and 0x1F adds colour and music.
		switch (classSKU) {
		case SKUUtil.SKU_WifiSwitch:
		case SKUUtil.SKU_WifiSwitch_Converter:
		case SKUUtil.SKU_WifiRFSwitch:
			return 0x01;
		case SKUUtil.SKU_WifiCommon_WasonDesklamp:
		case SKUUtil.SKU_WifiCommon_Adapter:
			return 0x03;
		case SKUUtil.SKU_Wificommon_ThinPower:
		case SKUUtil.SKU_Desklamp_0560:
			return 0x07;
		case SKUUtil.SKU_WifiCommon_ColorStrip:
		case SKUUtil.SKU_LightStrip_E:
		case SKUUtil.SKU_WifiModeCommonLight:
			return 0x0F;
		case SKUUtil.SKU_MusicSleepLight:
		case SKUUtil.SKU_WifiSpeaker_Light:
			return 0x1F;
		default:
			return 0;
		}
	}

	/** The IR remote-control box (the gateway of the IR remotes). */
	public static boolean isEBBox(int sku) {
		return sku == SKUUtil.SKU_EGateWay;
	}
}
