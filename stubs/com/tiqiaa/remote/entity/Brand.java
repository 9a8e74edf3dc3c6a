package com.tiqiaa.remote.entity;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a brand; its
 * remarks name the appliance types it makes, as short codes ("tv", "air fan").
 */
public class Brand {
	private long id;
	private String brand_cn;
	private String brand_en;
	private String py;
	private String remarks;

	public Brand(long id, String brand_cn, String brand_en, String py, String remarks) {
		this.id = id;
		this.brand_cn = brand_cn;
		this.brand_en = brand_en;
		this.py = py;
		this.remarks = remarks;
	}

	public long getId() { return id; }
	public String getBrand_cn() { return brand_cn; }
	public String getBrand_en() { return brand_en; }
	public String getPy() { return py; }
	public String getRemarks() { return remarks == null ? "" : remarks; }
}
