package com.tiqiaa.remote.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService). */
public enum AirWindAmount {
	AUTO, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
}
