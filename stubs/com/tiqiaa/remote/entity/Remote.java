package com.tiqiaa.remote.entity;

import java.util.List;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a remote of
 * one appliance type (1..11, 2 = air conditioner), official or made by a user (diy).
 */
public class Remote {
	private final String id;
	private final int type;
	private final Brand brand;
	private final String model;
	private final boolean diy;
	private final int download_count;
	private final List<Key> keys;

	public Remote(String id, int type, Brand brand, String model, boolean diy, int download_count, List<Key> keys) {
		this.id = id;
		this.type = type;
		this.brand = brand;
		this.model = model;
		this.diy = diy;
		this.download_count = download_count;
		this.keys = keys;
	}

	/** A copy with other keys (a match candidate shows only the key under test). */
	public Remote withKeys(List<Key> keys) {
		return new Remote(id, type, brand, model, diy, download_count, keys);
	}

	public String getId() { return id; }
	public int getType() { return type; }
	public Brand getBrand() { return brand; }
	public String getModel() { return model; }
	public boolean isDiy() { return diy; }
	public int getDownload_count() { return download_count; }
	public List<Key> getKeys() { return keys; }
}
