/*
 * Reads the triggers of one rule object into Trigger entries. The constructor does all the
 * parsing, and the public key constants name the JSON keys it reads. Malformed parts are skipped
 * or given defaults instead of throwing.
 */
package com.sdk.opple.wifi.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One IFTTT rule of the user's app config (type 2), read from a JSON rule object. Only its
 * triggers are modelled: "Trigger": [{"TriggerType": int, "DMac": hex MAC of the device}, ...].
 */
public class IFTTT {
	public static final String key_trigger = "Trigger";
	public static final String key_triggertype = "TriggerType";
	public static final String key_dmac = "DMac";

	/**
	 * Its public fields are filled only by the IFTTT constructor: triggertype defaults to 0 and
	 * dmac to "" when the key is missing.
	 */
	public static class Trigger {
		public int triggertype;
		public String dmac;
	}

	private List<Trigger> trigger_list = new ArrayList<Trigger>();

	/**
	 * Without a "Trigger" array the list stays empty. Entries that are not objects are skipped, so
	 * the list can be shorter than the array. A null rule throws NullPointerException.
	 */
	public IFTTT(JSONObject rule) {
		JSONArray triggers = rule.optJSONArray(key_trigger);
		if (triggers == null) {
			return;
		}
		for (int i = 0; i < triggers.length(); i++) {
			JSONObject jt = triggers.optJSONObject(i);
			if (jt == null) {
				continue;
			}
			Trigger t = new Trigger();
			t.triggertype = jt.optInt(key_triggertype, 0);
			t.dmac = jt.optString(key_dmac, "");
			trigger_list.add(t);
		}
	}

	/**
	 * Returns the live list, so a caller's changes show in this object.
	 */
	public List<Trigger> getTrigger_list() {
		return trigger_list;
	}
}
