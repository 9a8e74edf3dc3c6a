package com.tiqiaa.remote.entity;

import java.util.List;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): a remote's key. */
public class Key {
	private final int type;
	private final List<Infrared> infrareds;

	public Key(int type, List<Infrared> infrareds) {
		this.type = type;
		this.infrareds = infrareds;
	}

	public int getType() { return type; }
	public List<Infrared> getInfrareds() { return infrareds; }
}
