/*
 * Keeps one in-memory list of IFTTT rules in step with the stored JSON text. GetALLIFTTT fetches
 * the cloud copy through SyncDeviceUtil and writes it to the preferences, and ReadIFTLocal then
 * parses that text into IFTList before the caller's callback runs, so callers see the new rules in
 * onSucess.
 */
package com.sdk.opple.wifi.adapter;

import com.renvinix.ixvizo.listener.NullCallback;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.model.IFTTT;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IFTTT rules: a JSON array of rule objects, kept in the preferences (app_ifttt) and in
 * the cloud as app config type 2.
 */
public class IFTTTManger {
	private static final int savefiletype_ifttt = 2;

	/**
	 * Public and mutable; ReadIFTLocal refills this same object rather than replacing it, so
	 * references held elsewhere see each reload.
	 */
	public static List<IFTTT> IFTList = new ArrayList<IFTTT>();

	/** Reloads IFTList from the stored text; unreadable text gives an empty list. */
	public static synchronized void ReadIFTLocal() {
		// Parsing goes into a local list, and IFTList is refilled only at the end, under the class
		// lock.
		List<IFTTT> list = new ArrayList<IFTTT>();
		String text = IxvizoApplication.getSPU().getAppIfttt();
		if (text != null && text.length() > 0) {
			try {
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject gives null for entries that are not objects, and these are
					// skipped: [{...}, 5] yields one rule.
					JSONObject rule = array.optJSONObject(i);
					if (rule != null) {
						list.add(new IFTTT(rule));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		IFTList.clear();
		IFTList.addAll(list);
	}

	/** Downloads the rules, stores and reloads them, then reports to callback (may be null). */
	public static void GetALLIFTTT(final IWifiMsgCallback callback) {
		SyncDeviceUtil.SEND_GETFILE(savefiletype_ifttt, new NullCallback() {
			// SEND_GETFILE answers with the file's text, a failure code or a timeout.
			@Override
			public void onSucess_String(String mesagecontent) {
				// The downloaded text is stored before parsing, so text that is not a JSON array
				// replaces the saved rules and leaves the list empty.
				IxvizoApplication.getSPU().setAppifttt(mesagecontent);
				ReadIFTLocal();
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
