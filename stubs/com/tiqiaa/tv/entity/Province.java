package com.tiqiaa.tv.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService). */
public class Province {
	private final int province_id;
	private final String province_name;

	public Province(int province_id, String province_name) {
		this.province_id = province_id;
		this.province_name = province_name;
	}

	public int getProvince_id() { return province_id; }
	public String getProvince_name() { return province_name; }
}
