/*
 * Mirrors the cloud's scene file in the preferences and in a list of raw JSONObjects.
 * SEND_GETSCENECLOUD downloads and stores the text, ReadSceneFile parses it into scenelist, and
 * WriteSceneFile serialises the list back after local edits. getScenelist returns the shared list
 * itself, so edits made through that reference are what WriteSceneFile saves.
 */
package com.sdk.opple.wifi.adapter;

import com.renvinix.ixvizo.listener.NullCallback;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's app scenes: a JSON array of scene objects, kept in the preferences (scene_data) and
 * in the cloud as app config type 1 (PublicMessageManger.savefiletype_scene).
 */
public class SceneManger {

	/**
	 * Never replaced, only cleared and refilled, so the reference from getScenelist stays valid
	 * across reloads.
	 */
	private static List<JSONObject> scenelist = new ArrayList<JSONObject>();

	public static List<JSONObject> getScenelist() {
		return scenelist;
	}

	/** Reloads the list from the stored text; unreadable text gives an empty list. */
	public static synchronized void ReadSceneFile() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String text = IxvizoApplication.getSPU().getScene_data();
		if (text != null && text.length() > 0) {
			try {
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					// Entries that are not objects are skipped, so [{},3] gives one scene.
					JSONObject scene = array.optJSONObject(i);
					if (scene != null) {
						list.add(scene);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		scenelist.clear();
		scenelist.addAll(list);
	}

	/** Stores the list back as text. */
	public static synchronized void WriteSceneFile() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < scenelist.size(); i++) {
			// The same JSONObject instances are put into the array, so the text reflects any edits
			// made to them.
			array.put(scenelist.get(i));
		}
		IxvizoApplication.getSPU().setScene_data(array.toString());
	}

	/** Downloads the scenes, stores and reloads them, then reports to callback (may be null). */
	public static void SEND_GETSCENECLOUD(final IWifiMsgCallback callback) {
		SyncDeviceUtil.SEND_GETFILE(PublicMessageManger.savefiletype_scene, new NullCallback() {
			// SEND_GETFILE answers with the file's text, a failure code or a timeout.
			@Override
			public void onSucess_String(String mesagecontent) {
				// Stored first, so text that does not parse as a JSON array leaves scenelist empty
				// after the reload.
				IxvizoApplication.getSPU().setScene_data(mesagecontent);
				ReadSceneFile();
				if (callback != null) {
					callback.onSucess();
				}
			}

			@Override
			public void onFail_Content(int errotcode) {
				if (callback != null) {
					callback.onFail_Content(errotcode);
				}
			}

			@Override
			public void onTimeout() {
				if (callback != null) {
					callback.onTimeout();
				}
			}
		});
	}
}
