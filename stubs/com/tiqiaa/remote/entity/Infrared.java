package com.tiqiaa.remote.entity;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): one IR code;
 * ir_mark tells codes apart (the same code has the same mark in every remote).
 */
public class Infrared {
	private final int freq;
	private final byte[] data;
	private final int ir_mark;
	private final int key_type;

	public Infrared(int freq, byte[] data, int key_type) {
		this.freq = freq;
		this.data = data;
		this.key_type = key_type;
		this.ir_mark = java.util.Arrays.hashCode(data) & 0x7FFFFFFF;
	}

	public int getFreq() { return freq; }
	public byte[] getData() { return data; }
	public int getIr_mark() { return ir_mark; }
	public int getKey_type() { return key_type; }
}
