package com.tiqiaa.tv.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService). */
public class City {
	private int city_id;
	private int province_id;
	private String city_name;

	public City() {
	}

	public City(int city_id, int province_id, String city_name) {
		this.city_id = city_id;
		this.province_id = province_id;
		this.city_name = city_name;
	}

	public int getCity_id() { return city_id; }
	public int getProvince_id() { return province_id; }
	public String getCity_name() { return city_name; }
}
