package com.tiqiaa.remote.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a search or list query, page by page. */
public class Page {
	private int page;
	private String keyword;
	private int appliance_type;
	private long brand_id = -1;

	public int getPage() { return page; }
	public void setPage(int page) { this.page = page; }
	public String getKeyword() { return keyword; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public int getAppliance_type() { return appliance_type; }
	public void setAppliance_type(int appliance_type) { this.appliance_type = appliance_type; }
	public long getBrand_id() { return brand_id; }
	public void setBrand_id(long brand_id) { this.brand_id = brand_id; }
}
