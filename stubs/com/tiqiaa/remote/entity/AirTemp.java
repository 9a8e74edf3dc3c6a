package com.tiqiaa.remote.entity;

/** Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService). */
public enum AirTemp {
	T16, T17, T18, T19, T20, T21, T22, T23, T24, T25, T26, T27, T28, T29, T30, T31
}
