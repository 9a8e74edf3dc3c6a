/*
 * Collects account, app and device facts into one JSON object and tells the app edition from the
 * package name. Version data comes from the PackageManager entry for this package, and the account
 * values come from IxvizoApplication.getSPU.
 */
package com.sdk.opple.wifi.adapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.util.EncryptionUtil_New;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User, app and phone facts for the log server, and the app edition.
 */
public class UserInfoManger {
	/** Package name of the light edition; the other edition (com.sigboat.ixvizo) is the home one. */
	private static final String package_light = "com.elight.ixvizo";

	/** User id and token, app version, phone model and OS version. */
	public static JSONObject getUserInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("uid", IxvizoApplication.getSPU().getUserID());
			// The token is the MD5 of the stored cloud password string, not the string itself.
			info.put("token", EncryptionUtil_New.MD5(IxvizoApplication.getSPU().getPWDcloudString()));
			info.put("count", IxvizoApplication.getSPU().getOpenTimes());
			info.put("new_register", IxvizoApplication.getSPU().getNewregister());
			// Milliseconds since the epoch at the moment of collection.
			info.put("timestamp", System.currentTimeMillis());
			info.put("app_package", IxvizoApplication.getInstance().getPackageName());
			info.put("app_version", getVersionName());
			info.put("app_versioncode", getVersionCode());
			// The manufacturer and the model are joined by a colon.
			info.put("mp_type", Build.MANUFACTURER + ":" + Build.MODEL);
			info.put("mp_os", "Android");
			info.put("os_version", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/** The installed app's versionCode (0 if it cannot be read). */
	public static int getVersionCode() {
		PackageInfo pi = getPackageInfo();
		return pi == null ? 0 : pi.versionCode;
	}

	private static String getVersionName() {
		PackageInfo pi = getPackageInfo();
		// Both a missing package entry and a null versionName give "", so app_version is always a
		// string.
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			IxvizoApplication app = IxvizoApplication.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup failure is logged, and both version getters fall back to their defaults,
			// 0 and "".
			e.printStackTrace();
			return null;
		}
	}

	/** Marks the account as newly registered (1) or not. */
	public static void setNewregister(int flag) {
		IxvizoApplication.getSPU().setNewregister(flag);
	}

	/** True for the light edition of the app (accepts only light products in a QR code). */
	public static boolean isLight() {
		// Compares against the running package name, so the same code reports whichever edition it
		// is built into.
		return package_light.equals(IxvizoApplication.getInstance().getPackageName());
	}
}
