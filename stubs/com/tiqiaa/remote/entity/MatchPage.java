package com.tiqiaa.remote.entity;

import java.util.List;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the state of
 * a key-by-key match, kept by the caller (codes that worked, codes that did not, keys skipped);
 * the library sets next_key, the key it offers for testing.
 */
public class MatchPage {

	public static class IRMark {
		private int ir_mark;
		private int key_type;

		public int getIr_mark() { return ir_mark; }
		public void setIr_mark(int ir_mark) { this.ir_mark = ir_mark; }
		public int getKey_type() { return key_type; }
		public void setKey_type(int key_type) { this.key_type = key_type; }
	}

	private int appliance_type;
	private long brand_id;
	private List<IRMark> okMarks;
	private List<IRMark> wrongMarks;
	private List<Integer> failedKeys;
	private int next_key;

	public int getAppliance_type() { return appliance_type; }
	public void setAppliance_type(int appliance_type) { this.appliance_type = appliance_type; }
	public long getBrand_id() { return brand_id; }
	public void setBrand_id(long brand_id) { this.brand_id = brand_id; }
	public List<IRMark> getOkMarks() { return okMarks; }
	public void setOkMarks(List<IRMark> okMarks) { this.okMarks = okMarks; }
	public List<IRMark> getWrongMarks() { return wrongMarks; }
	public void setWrongMarks(List<IRMark> wrongMarks) { this.wrongMarks = wrongMarks; }
	public List<Integer> getFailedKeys() { return failedKeys; }
	public void setFailedKeys(List<Integer> failedKeys) { this.failedKeys = failedKeys; }
	public int getNext_key() { return next_key; }
	public void setNext_key(int next_key) { this.next_key = next_key; }
}
