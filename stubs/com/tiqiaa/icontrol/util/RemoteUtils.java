package com.tiqiaa.icontrol.util;

import android.text.TextUtils;

import com.tiqiaa.remote.entity.Remote;

/** Part of the IR code library stand-in (see TiqiaaService): names of remotes and keys. */
public class RemoteUtils {

	private static final int[] CODES = { 800, 804, 806, 807, 809, 810, 811, 812, 813, 814, 821, 824, 826, 832, 836, 837, 838, 839, 852, 853, 876 };
	private static final String[] NAMES = { "Power", "Mute", "CH-", "CH+", "VOL-", "VOL+", "TEMP+", "TEMP-", "Zoom+", "Zoom-",
			"Right", "Play", "Stop", "Mode", "Speed", "Swing", "Timer", "Eject", "Shutter", "Zoom", "Timer" };

	/** The brand (Chinese name, else English) and the model. */
	public static String getRemoteName(Remote remote) {
		String brand = TextUtils.isEmpty(remote.getBrand().getBrand_cn()) ? remote.getBrand().getBrand_en() : remote.getBrand().getBrand_cn();
		return brand + " " + remote.getModel();
	}

	/** The digits 0..9 are number keys. */
	public static String getKeyName(int key) {
		if (key >= 0 && key <= 9) {
			return String.valueOf(key);
		}
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == key) {
				return NAMES[i];
			}
		}
		return "Key " + key;
	}

	/** An air conditioner remote whose code carries the whole state, so the state can be shown. */
	public static boolean isMultiAirRemote(Remote remote) {
		return remote != null && remote.getType() == 2;
	}
}
