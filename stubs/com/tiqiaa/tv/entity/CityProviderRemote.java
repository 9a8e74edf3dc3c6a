package com.tiqiaa.tv.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a set-top box remote a provider hands out in a city. */
public class CityProviderRemote {
	private final int city_id;
	private final int provider_id;
	private final String remote_id;
	private final String remote_name;

	public CityProviderRemote(int city_id, int provider_id, String remote_id, String remote_name) {
		this.city_id = city_id;
		this.provider_id = provider_id;
		this.remote_id = remote_id;
		this.remote_name = remote_name;
	}

	public int getCity_id() { return city_id; }
	public int getProvider_id() { return provider_id; }
	public String getRemote_id() { return remote_id; }
	public String getRemote_name() { return remote_name; }
}
