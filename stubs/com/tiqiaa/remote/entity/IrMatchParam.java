package com.tiqiaa.remote.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a code learned from an original remote, to match. */
public class IrMatchParam {
	private int appliance_type;
	private long brand_id;
	private byte[] data;

	public int getAppliance_type() { return appliance_type; }
	public void setAppliance_type(int appliance_type) { this.appliance_type = appliance_type; }
	public long getBrand_id() { return brand_id; }
	public void setBrand_id(long brand_id) { this.brand_id = brand_id; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
}
