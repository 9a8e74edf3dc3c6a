package com.tiqiaa.tv.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a TV provider of a city. */
public class TvProvider {
	private final int id;
	private final int city_id;
	private final String name;

	public TvProvider(int id, int city_id, String name) {
		this.id = id;
		this.city_id = city_id;
		this.name = name;
	}

	public int getId() { return id; }
	public int getCity_id() { return city_id; }
	public String getName() { return name; }
}
