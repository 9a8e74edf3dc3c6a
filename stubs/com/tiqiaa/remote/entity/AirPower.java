package com.tiqiaa.remote.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService). */
public enum AirPower {
	POWER_ON, POWER_OFF
}
