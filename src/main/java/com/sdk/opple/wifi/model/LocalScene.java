/*
 * Pulls the scene version out of a scene config, either from a device's Extra3 blob or straight
 * from the HTTP result text. Both constructors end in parse, and every failure leaves the version
 * at 0, so callers can compare versions without handling errors.
 */
package com.sdk.opple.wifi.model;

import com.sdk.opple.wifi.util.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scene config of a device class, as the cloud gives it (api/device/GetSceneConfig Result,
 * a JSON text with "SceneVersion"). A device keeps the text under "localscene" in its Extra3
 * JSON blob. Anything unreadable counts as version 0.
 */
public class LocalScene {
	public static final String key_localscene = "localscene";
	public static final String key_sceneversion = "SceneVersion";

	private int sceneversion = 0;

	/**
	 * Gives version 0, the same as an unreadable config.
	 */
	public LocalScene() {
	}

	/** From a device's whole Extra3 blob (may hold other keys, or be a 1-byte placeholder). */
	public LocalScene(byte[] extra3) {
		// An empty or 1-byte blob is the placeholder and holds no config.
		if (extra3 == null || extra3.length <= 1) {
			return;
		}
		try {
			// byteToString reads only up to the first 0 byte, so a zero-padded blob still parses.
			JSONObject blob = new JSONObject(ByteUtil.byteToString(extra3));
			// A missing or empty "localscene" leaves the version at 0; a blob that is not JSON is
			// logged and also gives 0.
			String config = blob.optString(key_localscene, "");
			if (config.length() > 0) {
				parse(config);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** From the scene config text itself. */
	public LocalScene(String httpResult) {
		if (httpResult != null && httpResult.length() > 0) {
			parse(httpResult);
		}
	}

	/**
	 * A missing or unconvertible "SceneVersion" gives 0. Text that is not JSON is logged and
	 * leaves the version unchanged, which is 0 in every constructor.
	 */
	private void parse(String config) {
		try {
			JSONObject obj = new JSONObject(config);
			sceneversion = obj.optInt(key_sceneversion, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSceneversion() {
		return sceneversion;
	}
}
