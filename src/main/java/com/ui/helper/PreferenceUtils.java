/*
 * Static helpers that read and write typed values by key in one private SharedPreferences file
 * reached through the application context. Every write uses commit, so it reaches storage before
 * the call returns. Serializable objects are written as hex text of their Java serialization bytes
 * and rebuilt from that text when read.
 */
package com.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvinix.znlib.common.MyApplication;
import com.ui.egateway.helper.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PreferenceUtils {
	/**
	 * Every helper here uses this file except clearPreference, which works on the preferences
	 * passed to it.
	 */
	private static final String FILE_NAME = "ixvizo__pre";

	public static String getPrefString(String key, String defaultValue) {
		return getShareFer().getString(key, defaultValue);
	}

	public static void setPrefString(String key, String values) {
		// commit blocks until written, and its success flag is ignored.
		getShareFer().edit().putString(key, values).commit();
	}

	public static boolean getPrefBoolean(String key, boolean defaultValue) {
		return getShareFer().getBoolean(key, defaultValue);
	}
	
	public static boolean hasKey(String key) {
		return getShareFer().contains(key);
	}

	public static void setPrefBoolean(String key, boolean values) {
		getShareFer().edit().putBoolean(key, values).commit();
	}

	public static void setPrefInt(String key, int values) {
		getShareFer().edit().putInt(key, values).commit();
	}

	public static int getPrefInt(String key, int defaultValue) {
		return getShareFer().getInt(key, defaultValue);
	}
	public static void setPrefFloat(String key, float values) {
		getShareFer().edit().putFloat(key, values).commit();
	}

	public static float getPrefFloat(String key, float defaultValue) {
		return getShareFer().getFloat(key, defaultValue);
	}

	/**
	 * Stores a long that getPrefLong reads back from the same file.
	 */
	public static void setSettingLong(String key, long values) {
		getShareFer().edit().putLong(key, values).commit();
	}

	public static long getPrefLong(String key, long defaultValue) {
		return getShareFer().getLong(key, defaultValue);
	}
	
	public static void setSerializable(String key, Serializable ser) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(ser);
			// Hex text uses two characters per byte, so the stored string is twice the serialized
			// length.
			String serStr = Util.byteArrayToHexStr(baos
					.toByteArray());
			getShareFer().edit().putString(key, serStr).commit();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Serializable getSerializable(String key) {
		// An absent key is read as an empty string before decoding.
		String value = getShareFer().getString(key, "");
		byte[] serData = Util.hexStrToByteArray(value);
		Serializable serializable = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(serData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// Any failure in decoding, reading or casting is printed and null is returned.
			serializable = (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serializable;
	}
	
	public static void clear(String key) {
		// Removes only this key; the rest of the file is kept.
		getShareFer().edit().remove(key).commit();
	}

	public static void clearPreference(Context context,
			SharedPreferences sharedPreferences) {
		// Empties all keys of the given preferences and commits synchronously.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	private static SharedPreferences getShareFer() {
		// The preferences are looked up again on every call.
		return MyApplication.mApplicationContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}
}
